/*
 * Class with no fields or methods, so instances carry no data.
 */
package com.letv.adlib.managers.status.avd;

public class AVDInitParam {
}
