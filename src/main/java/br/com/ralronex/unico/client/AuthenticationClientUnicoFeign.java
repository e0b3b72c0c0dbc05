package br.com.ralronex.unico.client;

import br.com.ralronex.unico.client.dto.LoginDTO;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * Logs in to the Único API with a user and password and returns the token it issues.
 */
@FeignClient(name = "unico-authenticate", url = "${eureka-host:http://localhost:8761}/unico-api/api/authenticate")
public interface AuthenticationClientUnicoFeign {

    @PostMapping
    Token authenticate(@RequestBody LoginDTO loginDTO);

    /**
     * The token issued by the Único login (sent as "token" or "id_token").
     */
    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    @JsonIgnoreProperties(ignoreUnknown = true)
    class Token {

        @JsonAlias("id_token")
        private String token;
    }
}
