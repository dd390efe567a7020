/*
 * Mutable record of one video's id, preview and url, filled field by field.
 */
package com.pelrolor.model;

public class JMMWatVideo {

  public String id;
  public String preview;
  public String url;

}
