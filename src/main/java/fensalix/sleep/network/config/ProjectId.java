/*
 * Annotation with SOURCE retention: the compiler drops it, so reflection never sees it.
 */
package fensalix.sleep.network.config;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ProjectId{}
