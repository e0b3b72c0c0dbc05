/*
 * Checks the inherited list route of every resource. It scans Spring MVC's handler mapping for
 * each URL pattern served by ReadOnlyResource.findAll, calls each one with page 0 and size 1, and
 * gathers every failure so they are reported together. The second test inserts an exercise row
 * with SQL, creates a per-exercise parameter that points to it, and reads it back. The nested
 * exercicio must come back with its own fields filled in.
 */
package br.com.ralronex.tributos.resource;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.core.resource.support.ReadOnlyResource;
import br.com.ralronex.tributos.support.Api;
import br.com.ralronex.tributos.support.IntegrationTest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.http.HttpStatus;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.mvc.method.RequestMappingInfo;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

/**
 * The generic list route (GET with RSQL search and paging) of every CrudResource and ReadOnlyResource: each
 * one finds the service and repository of its entity and answers a page from its table.
 */
class GenericRoutesTest extends IntegrationTest {

    /**
     * The qualifier selects the bean named requestMappingHandlerMapping, which holds the annotated
     * controller routes.
     */
    @Autowired
    @Qualifier("requestMappingHandlerMapping")
    private RequestMappingHandlerMapping handlerMapping;

    @Autowired
    private JdbcTemplate jdbc;

    @Test
    void everyGenericListRouteAnswersAPage() {
        TreeSet<String> routes = new TreeSet<>();
        for (Map.Entry<RequestMappingInfo, HandlerMethod> entry : handlerMapping.getHandlerMethods().entrySet()) {
            // Matching on the declaring class keeps only the inherited findAll; a resource that
            // overrides it declares the method itself and is left out.
            if (entry.getValue().getMethod().getDeclaringClass() == ReadOnlyResource.class
                    && entry.getValue().getMethod().getName().equals("findAll")) {
                // The TreeSet drops duplicate patterns and visits routes in sorted order.
                routes.addAll(entry.getKey().getPatternValues());
            }
        }
        // The lower bound makes sure the scan found routes at all, since an empty set would make
        // the loop below pass vacuously.
        assertThat(routes).hasSizeGreaterThan(200);

        List<String> failures = new ArrayList<>();
        for (String route : routes) {
            Api.Response response = api.get(route + "?page=0&size=1");
            // A route fails when it does not answer 200 or when its content is not an array; the
            // body is kept in the message to show why.
            if (response.status() != HttpStatus.OK || !response.json().path("content").isArray()) {
                failures.add(route + " -> " + response.status() + " " + response.body());
            }
        }
        assertThat(failures).isEmpty();
    }

    /** A lazy relation (ParametroEntidadeExercicio.exercicio, a Hibernate proxy) is written as the entity it loads. */
    @Test
    void aLazyRelationIsWrittenAsTheEntityItLoads() {
        long entidade = entidadePrincipal();
        // where not exists makes the insert repeatable over the fixed idkey 990402.
        jdbc.update("insert into exercicio (idkey, exercicio, entidade) select 990402, 1999, ? where not exists "
                + "(select 1 from exercicio where idkey = 990402)", entidade);
        long id = api.post("/api/parametros-entidade-exercicio", Map.of("exercicio", Map.of("id", 990402), "modulo", "05",
                "parametro", "LAZYJSON", "valor", "1")).ok().path("id").asLong();

        // The nested object's own exercicio field must be 1999, which shows the related row was
        // loaded and written in full.
        assertThat(api.get("/api/parametros-entidade-exercicio/" + id).ok().path("exercicio").path("exercicio").asLong())
                .isEqualTo(1999);
    }
}
