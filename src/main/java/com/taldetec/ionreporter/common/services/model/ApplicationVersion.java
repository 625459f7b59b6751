/*
 * Adds no members; all its state comes from BaseIdentifiableNameable.
 */
package com.taldetec.ionreporter.common.services.model;

import com.taldetec.ionreporter.mgc.services.model.BaseIdentifiableNameable;

public class ApplicationVersion extends BaseIdentifiableNameable {

}
