/*
 * Starts the Spring Boot context, then takes the Server bean from it and starts the TCP server.
 */
package com.valdanix.klt.v15.server;

import com.valdanix.common.VortexApplication;

import org.springframework.boot.SpringApplication;
import org.springframework.context.ApplicationContext;

@VortexApplication
public class KltV15ServerApplication {

    public static void main(String[] args) {
        ApplicationContext ctx = SpringApplication.run(KltV15ServerApplication.class, args);

        Server server = ctx.getBean(Server.class);

        server.start();
    }


}
