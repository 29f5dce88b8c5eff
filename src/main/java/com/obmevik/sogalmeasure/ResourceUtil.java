package com.obmevik.sogalmeasure;

/**
 * The measure module's name for the client's lookup of resource ids by name
 * (com.peldelia.emp.client.uitl.ResourceUtil).
 */
public class ResourceUtil extends com.peldelia.emp.client.uitl.ResourceUtil {
}
