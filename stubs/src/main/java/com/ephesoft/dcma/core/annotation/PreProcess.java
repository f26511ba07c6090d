// Stand-in for the document-capture host's annotation: marks the plug-in method the host runs before its step.
package com.ephesoft.dcma.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PreProcess {
}
