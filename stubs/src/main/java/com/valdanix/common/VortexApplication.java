/* Stand-in for the maker's framework, which is not part of this project. */
package com.valdanix.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.boot.autoconfigure.SpringBootApplication;

/** A Spring Boot application that also scans the framework's beans under com.valdanix. */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@SpringBootApplication(scanBasePackages = "com.valdanix")
public @interface VortexApplication {
}
