package br.com.ralronex.tributos.documentos;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.support.Api;
import br.com.ralronex.tributos.support.IntegrationTest;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Group 49 (alvarás): an alvará de localização is issued for a register as a document of type 8 whose subtype is the
 * kind of alvará asked for, numbered in its group, for the register's owner; an alvará without its kind is refused.
 * The form of a licença sanitária is filled from its register.
 */
class AlvarasTest extends IntegrationTest {

    @Autowired
    private JdbcTemplate jdbc;

    @Test
    void alvaraDeLocalizacaoIsIssuedWithItsKind() throws Exception {
        long entidade = entidadePrincipal();
        Documentos.tipos(jdbc, api, entidade, Map.of(8L, "Alvará de localização e funcionamento"));
        long cadastro = cadastroAvulso("Padaria Estrela", "72406931552");
        long pessoa = jdbc.queryForObject("select pessoa from pessoa where cnpj_cpf = ?", Long.class, "72406931552");

        Map<String, Object> alvara = new HashMap<>();
        alvara.put("pessoa", Map.of("id", pessoa));
        alvara.put("idCadastro", cadastro);
        alvara.put("tipoCadastro", 9);
        alvara.put("observacao", "Padaria e confeitaria");
        Api.Response semTipo = apiAs("FISCAL").post("/api/alvara-localizacao", alvara);
        assertThat(semTipo.status()).isEqualTo(HttpStatus.BAD_REQUEST);

        alvara.put("tipoAlvara", "C");
        apiAs("FISCAL").post("/api/alvara-localizacao", alvara).ok();
        Map<String, Object> emitido = jdbc.queryForMap("select documento, subtipo, pessoa from tribdocumento"
                + " where tipodocumento = 8 and observacao = 'Padaria e confeitaria'");
        assertThat(emitido.get("subtipo")).isEqualTo("C");
        assertThat(((Number) emitido.get("pessoa")).longValue()).isEqualTo(pessoa);
        assertThat(((Number) emitido.get("documento")).longValue()).isPositive();
    }

    /**
     * The form of an alvará de licença sanitária starts from a register: its owner is the requester; an unknown register
     * is refused.
     */
    @Test
    void licencaSanitariaStartsFromTheRegistersOwner() {
        entidadePrincipal();
        String cnpj = cnpj();
        long cadastro = cadastroAvulso("Farmácia Sanitária Ltda", cnpj);
        jdbc.update("update pessoa set tipopessoa = 'J' where cnpj_cpf = ?", cnpj);
        Map<String, Object> busca = new HashMap<>(Map.of("tipoFiltro", "CADASTRO", "idCadastro", -1, "tipoCadastro", 9));
        assertThat(api.post("/api/alvara-licenca-sanitaria/valores-iniciais", busca).body())
                .contains("Cadastro Geral -1 não encontrado");
        busca.put("idCadastro", cadastro);
        var valores = api.post("/api/alvara-licenca-sanitaria/valores-iniciais", busca).ok();
        assertThat(valores.path("pessoaNome").asText()).isEqualTo("Farmácia Sanitária Ltda");
        assertThat(valores.path("idCadastro").asLong()).isEqualTo(cadastro);
    }
}
