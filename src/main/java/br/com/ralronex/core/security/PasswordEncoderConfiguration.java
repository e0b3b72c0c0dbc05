/*
 * Registers a BCryptPasswordEncoder as the PasswordEncoder bean, so code that injects an encoder
 * hashes and matches passwords with BCrypt.
 */
package br.com.ralronex.core.security;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;

/**
 * The password encoder of the application (BCrypt).
 */
@Configuration
public class PasswordEncoderConfiguration {

    @Bean
    public PasswordEncoder passwordEncoder() {
        // Default strength is 10, with a new random salt for each hash.
        return new BCryptPasswordEncoder();
    }
}
