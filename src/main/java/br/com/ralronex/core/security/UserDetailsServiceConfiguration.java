package br.com.ralronex.core.security;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;

/**
 * Users are authenticated by the identity server (bearer tokens), so the application keeps no local
 * users: every local lookup fails. It also keeps Spring Boot from creating a default user.
 */
@Configuration
public class UserDetailsServiceConfiguration {

    @Bean
    public UserDetailsService userDetailsService() {
        return username -> {
            throw new UsernameNotFoundException("Usuário local inexistente: " + username);
        };
    }
}
