/*
 * Declares an empty class with no fields or methods.
 */
package com.letv.adlib.model.resources;

public class AdPlayerIDResource {}
