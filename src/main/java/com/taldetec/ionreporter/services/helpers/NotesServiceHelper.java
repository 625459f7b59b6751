/*
 * Empty Spring service registered under the bean name "notesServieHelper".
 */
package com.taldetec.ionreporter.services.helpers;

import org.springframework.stereotype.Service;

@Service("notesServieHelper")
public class NotesServiceHelper {
}
