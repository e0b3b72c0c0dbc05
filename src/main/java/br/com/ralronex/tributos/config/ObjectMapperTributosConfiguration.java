package br.com.ralronex.tributos.config;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.AnnotationIntrospector;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.cfg.MapperConfig;
import com.fasterxml.jackson.databind.introspect.Annotated;
import com.fasterxml.jackson.databind.introspect.AnnotatedMethod;
import com.fasterxml.jackson.databind.introspect.NopAnnotationIntrospector;

import javax.annotation.PostConstruct;

import org.hibernate.proxy.HibernateProxy;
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
        // The enums read their code through a one-argument @JsonCreator factory (fromValue(String value));
        // with parameter names compiled in, Jackson takes it for a properties creator (the enum also has a
        // getter of that name) and refuses the plain code, so those factories are read as delegating.
        objectMapper.setAnnotationIntrospector(AnnotationIntrospector.pair(new NopAnnotationIntrospector() {
            @Override
            public JsonCreator.Mode findCreatorAnnotation(MapperConfig<?> config, Annotated annotated) {
                return annotated instanceof AnnotatedMethod && ((AnnotatedMethod) annotated).getDeclaringClass().isEnum()
                        && ((AnnotatedMethod) annotated).getParameterCount() == 1
                        && annotated.hasAnnotation(JsonCreator.class)
                        && annotated.getAnnotation(JsonCreator.class).mode() == JsonCreator.Mode.DEFAULT
                        ? JsonCreator.Mode.DELEGATING : null;
            }
        }, objectMapper.getDeserializationConfig().getAnnotationIntrospector()));
        // A lazy relation is written as the entity it loads, without the Hibernate proxy's own properties (as
        // AtoLegacy's @JsonIgnoreProperties leaves them out).
        objectMapper.addMixIn(HibernateProxy.class, HibernateProxyMixIn.class);
    }

    @JsonIgnoreProperties({"hibernateLazyInitializer", "handler"})
    private interface HibernateProxyMixIn {
    }

}
