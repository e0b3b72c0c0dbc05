package br.com.ralronex.tributos.debitos;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.domain.JobType;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Batch group 9: the mass edit of registers (EDICAO_EM_MASSA), started from its route, writes the new alvará number to
 * the business registers of the filter and to no other.
 */
class EdicaoEmMassaJobTest extends DebitosTest {

    @Test
    void alvaraNumberIsWrittenToTheRegistersOfTheFilter() throws Exception {
        long[] cadastros = {mobiliario(991601), mobiliario(991602), mobiliario(991603)};
        Map<String, Object> filtro = Map.of(
                "filtros", List.of(Map.of("campo", Map.of("nome", "cadastrogeral", "tabela", "tribcadastrogeral", "tipo", "INTEIRO"),
                        "operador", "IN", "valor", "991601,991602")),
                "camposValues", List.of(Map.of("campo", Map.of("origemCampo", "NUMERO_ALVARA"), "valor", "2026777")));

        assertThat(api.post("/api/edicao-em-massa/search/mobiliario", filtro).ok().path("content")).hasSize(2);
        fiscal().put("/api/edicao-em-massa/update/MOBILIARIO", filtro).ok();
        completed(JobType.EDICAO_EM_MASSA);
        assertThat(alvara(cadastros[0])).isEqualTo(2026777L);
        assertThat(alvara(cadastros[1])).isEqualTo(2026777L);
        assertThat(alvara(cadastros[2])).isNull();

        assertThat(fiscal().put("/api/edicao-em-massa/update/MOBILIARIO", Map.of("filtros", filtro.get("filtros"),
                "camposValues", List.of())).status().isError()).as("no field to edit").isTrue();
    }

    /** A business register (cadastro mobiliário) of this number (and id), as the register's screens leave it. */
    private long mobiliario(long numero) {
        long id = numero;
        jdbc.update("insert into tribcadastrogeral (idkey, tipocadastro, cadastrogeral, exclusaologica, datainclusao)"
                + " values (?, 2, ?, 'N', current_date)", id, numero);
        jdbc.update("insert into tribcadastromobiliario (tribcadastrogeral_idkey) values (?)", id);
        return id;
    }

    private Long alvara(long id) {
        return jdbc.queryForObject("select numeroalvara from tribcadastromobiliario where tribcadastrogeral_idkey = ?",
                Long.class, id);
    }
}
