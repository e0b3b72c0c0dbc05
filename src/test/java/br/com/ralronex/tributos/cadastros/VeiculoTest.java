package br.com.ralronex.tributos.cadastros;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.support.IntegrationTest;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Job of group 7 (veículos of the mobiliário register, e.g. taxis): a vehicle of the entity gets its vehicle
 * number from its own sequence and is found by that number within the entity.
 */
class VeiculoTest extends IntegrationTest {

    @Test
    void vehicleIsNumberedAndFoundByItsNumber() {
        long entidade = entidadePrincipal();
        long categoria = api.post("/api/veiculo-categorias", Map.of("descricao", "Táxi")).ok().path("id").asLong();

        JsonNode veiculo = api.post("/api/veiculos", Map.of("entidade", Map.of("id", entidade), "placa", "ABC1D23",
                "modelo", "Sedan", "veiculoCategoria", Map.of("id", categoria))).ok();
        long numero = veiculo.path("veiculo").asLong();
        assertThat(numero).isPositive();

        JsonNode encontrado = api.withHeader("entidade", String.valueOf(entidade)).get("/api/veiculos/veiculo/" + numero).ok();
        assertThat(encontrado.path("id").asLong()).isEqualTo(veiculo.path("id").asLong());
        assertThat(encontrado.path("placa").asText()).isEqualTo("ABC1D23");
        assertThat(encontrado.path("veiculoCategoria").path("descricao").asText()).isEqualTo("Táxi");
    }
}
