/*
 * Issues, looks up and changes documents through the HTTP routes and checks the stored rows
 * through jdbc. Setup is shared through Documentos: types, their group, the open and cancelled
 * situations, and the tracking parameters. Tests that issue a contributor's certidão of type 33
 * build the same request shape and find the row by its observação. Requests made as a named user
 * go through apiAs, which is how the permission test sees each user's list.
 */
package br.com.ralronex.tributos.documentos;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.support.Api;
import br.com.ralronex.tributos.support.IntegrationTest;

import com.fasterxml.jackson.databind.JsonNode;

import java.time.Year;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Groups 46 and 47 (certidões and documents issued): a contributor's certidão de débitos is issued as negative when
 * nothing is owed, numbered in its type's group and given a validation code; its authenticity is checked by that
 * code (dots typed in it are ignored), an unknown code is not found; cancelling it moves it to the cancelled
 * situation with its history, and reactivating brings it back open. Group 55's DMS deliveries: a delivery is
 * registered once and with a value, and a delivered DMS left unpaid after its due date makes the certidão positive.
 * The types a user may issue are those they were allowed to insert; permissions are copied from user to user.
 */
class CertidoesTest extends IntegrationTest {

    @Autowired
    private JdbcTemplate jdbc;

    @Test
    void certidaoIsIssuedAuthenticatedCancelledAndReactivated() throws Exception {
        long entidade = entidadePrincipal();
        // Besides type 33, this makes situations 1 and 2 when missing, which the cancel and
        // reactivate steps below rely on.
        Documentos.tipos(jdbc, api, entidade, Map.of(33L, "Certidão negativa de débitos do contribuinte"));
        Documentos.parametrosRastreamento(jdbc, api);
        // The CPF is fixed, and the row is found by observação 'Para licitação'; queryForMap fails
        // unless exactly one row matches.
        cadastroAvulso("Maria Quitada", "58204617380");
        long pessoa = jdbc.queryForObject("select pessoa from pessoa where cnpj_cpf = ?", Long.class, "58204617380");

        Map<String, Object> pedido = new HashMap<>();
        pedido.put("pessoaNome", "Maria Quitada");
        pedido.put("pessoaCpfCnpj", "58204617380");
        pedido.put("tipoPessoa", "F");
        pedido.put("codigoPessoa", pessoa);
        pedido.put("observacao", "Para licitação");
        JsonNode impressao = apiAs("FISCAL").post("/api/certidao-debitos/contribuinte", pedido).ok();

        Map<String, Object> certidao = jdbc.queryForMap("select idkey, documento, exercicio, subtipo, codigovalidacao"
                + " from tribdocumento where tipodocumento = 33 and observacao = 'Para licitação'");
        assertThat(certidao.get("subtipo")).isEqualTo("N");
        String codigo = (String) certidao.get("codigovalidacao");
        // The authenticity request below puts a dot after the eighth character (8 characters, a
        // dot, then 24) and must still find this certidão.
        assertThat(codigo).hasSize(32);
        assertThat(impressao.path("codigoValidacao").asText()).isEqualTo(codigo);
        assertThat(impressao.path("documento").asLong()).isEqualTo(((Number) certidao.get("documento")).longValue());
        assertThat(impressao.path("url").asText()).contains("imprimirdocumento");

        JsonNode autentica = api.get("/api/documentos/autenticidade/" + codigo.substring(0, 8) + "."
                + codigo.substring(8)).ok();
        // Compared as text, since the answer's document number is read with asText while the row
        // holds a Number.
        assertThat(autentica.path("documento").asText()).isEqualTo(certidao.get("documento").toString());
        assertThat(autentica.path("exercicio").asLong()).isEqualTo(Year.now().getValue());
        assertThat(autentica.path("subTipo").asText()).isEqualTo("N");
        assertThat(autentica.path("cnpjCpf").asText()).isEqualTo("58204617380");
        // The code 0000 matches no document and must give NOT_FOUND.
        assertThat(api.get("/api/documentos/autenticidade/0000").status()).isEqualTo(HttpStatus.NOT_FOUND);

        long id = ((Number) certidao.get("idkey")).longValue();
        // Situation 2 is the cancelling one that Documentos.tipos makes; the observação and user
        // given here are expected in the history.
        JsonNode cancelada = api.put("/api/documentos/" + id + "/cancelar", Map.of("situacao", Map.of("id", 2),
                "observacao", "Emitida por engano", "usuario", "FISCAL")).ok();
        assertThat(cancelada.path("situacaoId").asLong()).isEqualTo(2);
        JsonNode reativada = api.put("/api/documentos/" + id + "/reativar", Map.of("observacao", "Reemitir",
                "usuario", "FISCAL")).ok();
        // Reactivation names no situation and must bring the document back to 1.
        assertThat(reativada.path("situacaoId").asLong()).isEqualTo(1);
        // contains rather than an exact list, since the history table is read unfiltered and may
        // hold rows of other documents.
        assertThat(jdbc.queryForList("select observacao from tribdocumentohistoricosituacao order by 1", String.class))
                .contains("Emitida por engano", "Reemitir");
    }

    @Test
    void overdueUnpaidDmsMakesTheCertidaoPositive() throws Exception {
        long entidade = entidadePrincipal();
        Documentos.tipos(jdbc, api, entidade, Map.of(33L, "Certidão negativa de débitos do contribuinte"));
        Documentos.parametrosRastreamento(jdbc, api);
        long cadastro = cadastroAvulso("Clínica Devedora", "61305829433");
        long pessoa = jdbc.queryForObject("select pessoa from pessoa where cnpj_cpf = ?", Long.class, "61305829433");
        // the ISS credentials the register under its own id
        jdbc.update("update tribcadastrogeral set idcadastrogeraliss = 7701 where idkey = ?", cadastro);

        // A DMS of January 2024, due 2024-02-15, for ISS register 7701; its past due date is what
        // makes the delivered DMS overdue when the certidão is issued.
        Map<String, Object> entrega = new HashMap<>();
        entrega.put("idDms", 880001);
        entrega.put("mesCompetencia", 1);
        entrega.put("anoCompetencia", 2024);
        entrega.put("idCadastroGeralIss", 7701);
        entrega.put("valorDms", 0);
        entrega.put("dataVencimento", "2024-02-15");
        entrega.put("usuarioEntrega", "CONTADOR");
        // Value 0 is refused with BAD_REQUEST, so the valued post after it is the first delivery
        // accepted.
        Api.Response semValor = api.post("/api/controle-entrega-dms", entrega);
        assertThat(semValor.status()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat(semValor.body()).contains("O valor da DMS deve ser maior que zero.");
        entrega.put("valorDms", 320.50);
        api.post("/api/controle-entrega-dms", entrega).ok();
        // The same delivery posted again must be refused as a duplicate; only the body text is
        // checked.
        assertThat(api.post("/api/controle-entrega-dms", entrega).body()).contains("Entrega já registrada para esta DMS.");

        Map<String, Object> pedido = new HashMap<>();
        pedido.put("pessoaNome", "Clínica Devedora");
        pedido.put("pessoaCpfCnpj", "61305829433");
        pedido.put("tipoPessoa", "F");
        pedido.put("codigoPessoa", pessoa);
        pedido.put("observacao", "DMS em atraso");
        apiAs("FISCAL").post("/api/certidao-debitos/contribuinte", pedido).ok();
        // Subtype P here, where the contributor with nothing owed in the test above got N.
        assertThat(jdbc.queryForObject("select subtipo from tribdocumento where tipodocumento = 33"
                + " and observacao = 'DMS em atraso'", String.class)).isEqualTo("P");
    }

    @Test
    void documentTypesOfAUserFollowTheirPermissions() throws Exception {
        long entidade = entidadePrincipal();
        Documentos.tipos(jdbc, api, entidade, Map.of(33L, "Certidão negativa de débitos do contribuinte"));
        // The user posts are not checked with ok(), so a user that already exists does not fail
        // the test.
        for (String usuario : new String[] {"ANA", "BRUNO"}) {
            api.post("/api/tributos-usuarios", Map.of("id", usuario, "nome", usuario, "ativo", true));
        }
        // Linking the type to ANA alone does not yet put it in her list; the insert permission
        // added next does.
        api.post("/api/documento-tipo-usuario/33/ANA", null).ok();
        assertThat(values(apiAs("ANA").get("/api/documentos-tipos/permitidos?tipo-cadastro=9").ok(), "id"))
                .doesNotContain("33");
        api.post("/api/documento-tipo-usuario/ANA/33/inserir", null).ok();
        assertThat(values(apiAs("ANA").get("/api/documentos-tipos/permitidos?tipo-cadastro=9").ok(), "id"))
                .contains("33");

        // Copying ANA's permissions gives BRUNO type 33 as well.
        api.post("/api/documento-tipo-usuario/copy/ANA/BRUNO", null).ok();
        assertThat(values(apiAs("BRUNO").get("/api/documentos-tipos/permitidos?tipo-cadastro=9").ok(), "id"))
                .contains("33");
        // An unknown user is refused with a message that names it.
        assertThat(api.post("/api/documento-tipo-usuario/33/NINGUEM", null).body())
                .contains("Não foi encontrado o usuário NINGUEM");
    }

    /**
     * A certidão de inscrição is issued for a register as a document of type 3 of the register's owner; one for a
     * register that does not exist is refused. A person is added to the issued document once and made its principal.
     */
    @Test
    void certidaoDeInscricaoIsIssuedForARegister() throws Exception {
        Documentos.tipos(jdbc, api, entidadePrincipal(), Map.of(3L, "Certidão de inscrição"));
        String cnpj = cnpj();
        long cadastro = cadastroAvulso("Oficina Inscrita Ltda", cnpj);
        long pessoa = jdbc.queryForObject("select pessoa from pessoa where cnpj_cpf = ?", Long.class, cnpj);
        Map<String, Object> pedido = new HashMap<>();
        pedido.put("pessoa", Map.of("id", pessoa));
        pedido.put("pessoaNome", "Oficina Inscrita Ltda");
        pedido.put("pessoaCpfCnpj", cnpj);
        pedido.put("tipoPessoa", "J");
        // Register -1 comes first, for the refusal; the same map then gets the real register.
        pedido.put("idCadastro", -1);
        pedido.put("tipoCadastro", 9);
        pedido.put("observacao", "Inscrição " + cnpj);
        assertThat(apiAs("FISCAL").post("/api/certidao-inscricao", pedido).body()).contains("Cadastro Geral -1 não encontrado");

        pedido.put("idCadastro", cadastro);
        apiAs("FISCAL").post("/api/certidao-inscricao", pedido).ok();
        Map<String, Object> emitida = jdbc.queryForMap("select idkey, documento, pessoa from tribdocumento where"
                + " tipodocumento = 3 and observacao = ?", "Inscrição " + cnpj);
        assertThat(((Number) emitida.get("pessoa")).longValue()).isEqualTo(pessoa);
        assertThat(((Number) emitida.get("documento")).longValue()).isPositive();

        // group 47: a second person added to the document (once) and made its principal
        String outro = cnpj();
        api.post("/api/pessoa", Map.of("nome", "Sócia da Oficina Ltda", "cnpjCpf", outro)).ok();
        long socia = jdbc.queryForObject("select pessoa from pessoa where cnpj_cpf = ?", Long.class, outro);
        // The same map is posted twice, and the second post must be refused.
        Map<String, Object> adiciona = Map.of("idDocumento", emitida.get("idkey"), "idPessoa", socia);
        JsonNode documento = api.post("/api/documentos-pessoas/add", adiciona).ok();
        assertThat(api.post("/api/documentos-pessoas/add", adiciona).body())
                .contains("Não é possível adicionar novamente um proprietário existente na CDA.");
        // The loop keeps the id of the last entry whose cpfCnpj equals the new person's; it stays
        // 0 if the answer lists no such entry.
        long vinculo = 0;
        for (JsonNode dono : documento.path("documentoPessoasDTO")) {
            vinculo = outro.equals(dono.path("cpfCnpj").asText()) ? dono.path("id").asLong() : vinculo;
        }
        // Making that link principal must set the document's pessoa column to the partner.
        api.put("/api/documentos-pessoas/definir-principal", Map.of("idDocumento", emitida.get("idkey"),
                "idDocumentoPessoa", vinculo)).ok();
        assertThat(jdbc.queryForObject("select pessoa from tribdocumento where idkey = ?", Long.class, emitida.get("idkey")))
                .isEqualTo(socia);
    }
}
