package com.taldetec.ionreporter.mgc.services.model;

import java.net.URL;

/**
 * Indicates something can be metaphorically linked to by the user in the sense of a
 * hypertext link. Linkable does not imply anything about the what the
 * reference represents, simply that it can be linked to through hypertext.
 */
public interface Linkable {

  /**
   * Returns a URL at which the linkable element can be found.
   * 
   * @return the URL of the linkable element
   */
  URL getUrl();
}
