/*
 * Builds the Spring Boot context, then calls start on the Server bean taken from it, so the server
 * starts only once its dependencies are wired.
 */
package com.valdanix.klt.server;

import com.valdanix.common.VortexApplication;

import org.springframework.boot.SpringApplication;
import org.springframework.context.ApplicationContext;

@VortexApplication
public class KltDasApplication {
	public static void main(String[] args) {
		ApplicationContext ctx = SpringApplication.run(KltDasApplication.class, args);
		Server server = ctx.getBean(Server.class);
		server.start();
	}
}
