/*
 * Narrows the standard JAAS login module contract to an application type without adding methods.
 */
package com.taldetec.ionreporter.security.services;

import javax.security.auth.spi.LoginModule;

public interface IRLoginModule extends LoginModule {

}
