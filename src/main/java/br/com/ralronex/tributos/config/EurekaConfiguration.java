/*
 * Places @EnableEurekaClient on a nested class that is limited to profiles other than test.
 */
package br.com.ralronex.tributos.config;

import org.springframework.cloud.netflix.eureka.EnableEurekaClient;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;

@Configuration
public class EurekaConfiguration {

    @Profile("!test")
    @EnableEurekaClient
    public static class EurekaEnableConfiguration {

    }

}
