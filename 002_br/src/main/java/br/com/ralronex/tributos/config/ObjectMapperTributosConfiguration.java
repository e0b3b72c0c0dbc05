package br.com.ralronex.tributos.config;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ObjectMapperTributosConfiguration {

    @Autowired
    private ObjectMapper objectMapper;

    /**
     * Changes the shared mapper in place, so every bean using it sees empty JSON strings become
     * null for object-typed values.
     */
    @PostConstruct
    public void initialize() {
        objectMapper.enable(DeserializationFeature.ACCEPT_EMPTY_STRING_AS_NULL_OBJECT);
    }

}
