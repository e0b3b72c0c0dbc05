/*
 * Integration tests that drive the document endpoints over HTTP and check the outcome both in the
 * responses and directly in the database through JdbcTemplate. Most tests build on the helpers at
 * the bottom. cadastro makes a register owned by a company, tipoTaxi sets type 36 to require a
 * purpose and keep its PDF and adds one more purpose, and taxi issues a licence through the same
 * two calls the first test makes. Rows are found again by observations or descriptions that carry
 * the test's fresh CNPJ, so the tests can share one database and be run again.
 */
package br.com.ralronex.tributos.documentos;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.support.Api;
import br.com.ralronex.tributos.support.IntegrationTest;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Year;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Groups 47 and 49 (documents issued; alvarás): an alvará de táxi (type 36, which asks for a purpose and keeps its
 * PDF) starts from a register's owner with the type's purposes, is refused without a purpose and issued and printed
 * with one; a document's situation change keeps the situation it leaves in its history, refused for a register in
 * logical exclusion; a signed copy of a kept PDF is found next to it and downloaded, only with digital signature on;
 * a user's right to reactivate a type is granted, listed, copied and removed; a type's default text is the one looked
 * up for printing.
 */
class DocumentosComplementosTest extends IntegrationTest {

    /**
     * Used as a map key and compared against tipoDocumento in listings, but the URLs and SQL in
     * this class write 36 literally, so changing this constant alone moves none of them.
     */
    private static final long TAXI = 36;

    /**
     * Reads columns the API does not return and sets flags such as logical exclusion that no
     * endpoint here changes.
     */
    @Autowired
    private JdbcTemplate jdbc;

    @Test
    void alvaraDeTaxiIsIssuedFromARegisterWithItsPurpose() throws Exception {
        // A fresh CNPJ from the base class, used as the owner's document and as a suffix, so every
        // name and observation in this test is unique.
        String cpf = cnpj();
        long cadastro = cadastro("Taxista " + cpf, cpf);
        long finalidade = tipoTaxi("Ponto " + cpf);

        // The initial values carry the owner's name and CPF/CNPJ, the register id and the purposes
        // open for the type; pedido later copies the first of these into the request.
        JsonNode valores = api.post("/api/alvara-taxi/valores-iniciais", Map.of("tipoFiltro", "CADASTRO",
                "idCadastro", cadastro, "tipoCadastro", 9)).ok();
        assertThat(valores.path("pessoaNome").asText()).isEqualTo("Taxista " + cpf);
        assertThat(valores.path("idCadastro").asLong()).isEqualTo(cadastro);
        // values collects the given field of each element as text, so the purpose id is compared
        // as a string.
        assertThat(values(valores.path("finalidadesDisponiveis"), "id")).contains(String.valueOf(finalidade));

        // The request has no idFinalidade yet, and tipoTaxi has set exigeFinalidade on the type,
        // so the next call must be refused.
        Map<String, Object> pedido = pedido(valores, "Táxi " + cpf);
        Api.Response semFinalidade = apiAs("FISCAL").post("/api/documentos/36/gerar", pedido);
        assertThat(semFinalidade.status()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat(semFinalidade.body()).contains("Finalidade da Certidão é obrigatório.");

        // pedido is a HashMap, not Map.of, because this put would fail on an immutable map.
        pedido.put("idFinalidade", finalidade);
        JsonNode impressao = apiAs("FISCAL").post("/api/documentos/36/gerar", pedido).ok();
        // The observation is unique to this test, so exactly one row matches; queryForMap throws
        // if none or several do.
        Map<String, Object> alvara = jdbc.queryForMap("select documento, tribcadastrogeral_idkey cadastro,"
                + " tribdocumentofinalidade_idkey finalidade, id_arquivo_unico from tribdocumento"
                + " where tipodocumento = 36 and observacao = ?", "Táxi " + cpf);
        // Numeric columns come back as whatever Number the driver picks, so each one is cast to
        // Number before longValue.
        assertThat(((Number) alvara.get("finalidade")).longValue()).isEqualTo(finalidade);
        assertThat(((Number) alvara.get("cadastro")).longValue()).isEqualTo(cadastro);
        // The response reports the document number, not its idkey, so it is checked against the
        // documento column.
        assertThat(impressao.path("documento").asLong()).isEqualTo(((Number) alvara.get("documento")).longValue());
        assertThat(impressao.path("url").asText()).contains("imprimirdocumento");
        // the type keeps its PDF: the printed licence is stored
        assertThat(alvara.get("id_arquivo_unico")).isNotNull();
    }

    @Test
    void situationChangeKeepsTheSituationLeftInItsHistory() throws Exception {
        String cpf = cnpj();
        long cadastro = cadastro("Taxista Suspenso " + cpf, cpf);
        long id = taxi(cadastro, cpf);
        // The situation is created only when the lookup has no id, so a database already holding
        // situation 3 is left as it is on reruns.
        if (api.get("/api/situacoes-documento/3").json().path("id").isMissingNode()) {
            api.post("/api/situacoes-documento", Map.of("id", 3, "descricao", "Suspenso", "cancelamento", false)).ok();
        }
        // The body names the user OUTRO, yet the history is asserted to hold FISCAL, the user who
        // sent the request.
        Map<String, Object> suspensao = Map.of("situacao", Map.of("id", 3), "observacao", "Vistoria " + cpf,
                "usuario", "OUTRO");
        JsonNode suspenso = apiAs("FISCAL").put("/api/documentos/" + id + "/situacao", suspensao).ok();
        assertThat(suspenso.path("situacaoId").asLong()).isEqualTo(3);
        Map<String, Object> historico = jdbc.queryForMap("select situacaoanterior, usuario from"
                + " tribdocumentohistoricosituacao where observacao = ?", "Vistoria " + cpf);
        // A freshly issued licence is in situation 1, which is the value the history keeps as the
        // one left.
        assertThat(((Number) historico.get("situacaoanterior")).longValue()).isEqualTo(1);
        assertThat(historico.get("usuario")).isEqualTo("FISCAL");

        // An id that does not exist gives 404, before any check of the register.
        assertThat(api.put("/api/documentos/-1/situacao", suspensao).status()).isEqualTo(HttpStatus.NOT_FOUND);
        // The logical exclusion flag is set straight in the table, after which the same change
        // that just succeeded is refused with 400.
        jdbc.update("update tribcadastrogeral set exclusaologica = 'S' where idkey = ?", cadastro);
        Api.Response excluido = api.put("/api/documentos/" + id + "/situacao", suspensao);
        assertThat(excluido.status()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat(excluido.body()).contains("está em exclusão lógica");
    }

    @Test
    void signedCopyOfTheKeptPdfIsFoundAndDownloaded() throws Exception {
        String cpf = cnpj();
        long id = taxi(cadastro("Taxista Assinado " + cpf, cpf), cpf);
        // The current value is read first so the finally block can put it back; without that, the
        // switch flipped here would leak into other tests.
        JsonNode anterior = api.get("/api/parametros-gerais?modulo=05&parametro=UTILIZAASSINATURADIGITALCDA").json();
        try {
            SisObraTest.parametro(api, "UTILIZAASSINATURADIGITALCDA", "N");
            // With the switch off, the signed check answers with the refusal text instead of
            // looking for a copy.
            assertThat(api.put("/api/documentos/signed/" + id, null).body())
                    .contains("assinatura digital da Certidão de Dívida Ativa não está habilitada");
            SisObraTest.parametro(api, "UTILIZAASSINATURADIGITALCDA", "S");
            // Asks for the storage path of the PDF the type keeps; the signed copy must sit next
            // to it.
            String caminho = api.post("/api/documentos/documento-idS3/" + id, null).ok().path("fullPath").asText();
            // not signed yet
            assertThat(api.put("/api/documentos/signed-lote", List.of(id)).ok()).isEmpty();

            byte[] assinado = ("%PDF assinado " + cpf).getBytes(StandardCharsets.UTF_8);
            // Writes the signed bytes straight into the object storage under the kept PDF's key
            // with _signed appended, where the signed check looks for them.
            HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + S3.awaitPort()
                    + "/oxy--s3/" + caminho + "_signed")).PUT(HttpRequest.BodyPublishers.ofByteArray(assinado)).build(),
                    HttpResponse.BodyHandlers.discarding());
            // Once the copy exists, the check answers 204 and records its file name in
            // url_arquivo_assinado.
            api.put("/api/documentos/signed/" + id, null).expect(HttpStatus.NO_CONTENT);
            String nome = jdbc.queryForObject("select url_arquivo_assinado from tribdocumento where idkey = ?",
                    String.class, id);
            // The recorded name is the last segment of the path plus _signed, so a path ending in
            // /x gives the name x_signed.
            assertThat(caminho).endsWith("/" + nome.replace("_signed", ""));
            // The batch check now returns the id it found signed, where before it returned an
            // empty list.
            assertThat(api.put("/api/documentos/signed-lote", List.of(id)).ok().get(0).asLong()).isEqualTo(id);
            // The download endpoint returns a link as its body; fetching that link must give back
            // exactly the bytes written above.
            String link = api.get("/api/documentos/" + nome + "/download-signed-document").body();
            assertThat(HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(link)).build(),
                    HttpResponse.BodyHandlers.ofByteArray()).body()).isEqualTo(assinado);
        } finally {
            // asText with a default gives N when the parameter had no value before the test.
            SisObraTest.parametro(api, "UTILIZAASSINATURADIGITALCDA", anterior.path("valor").asText("N"));
        }
    }

    @Test
    void rightToReactivateIsGrantedListedCopiedAndRemoved() throws Exception {
        // Type 36 must exist before rights on it can be granted or copied.
        long entidade = entidadePrincipal();
        Documentos.tipos(jdbc, api, entidade, Map.of(TAXI, "Alvará de táxi"));
        // Random user ids keep the users apart across runs; bia is derived from ana so the two
        // always differ.
        String ana = "TX" + ThreadLocalRandom.current().nextInt(1_000_000);
        String bia = ana + "B";
        for (String usuario : new String[] {ana, bia}) {
            api.post("/api/tributos-usuarios", Map.of("id", usuario, "nome", usuario, "ativo", true)).ok();
        }
        // Reactivating and printing are granted by separate calls and show up as separate flags in
        // the listing.
        api.post("/api/documento-tipo-usuario/" + ana + "/36/reativar", null).ok();
        api.post("/api/documento-tipo-usuario/" + ana + "/36/imprimir", null).ok();
        // The answer depends on the user making the request, so the same question gives true for
        // ana and false for bia.
        assertThat(apiAs(ana).get("/api/documento-tipo-usuario/36/pode-reativar").body()).isEqualTo("true");
        assertThat(apiAs(bia).get("/api/documento-tipo-usuario/36/pode-reativar").body()).isEqualTo("false");
        JsonNode taxi = null;
        for (JsonNode tipo : api.get("/api/documento-tipo-usuario/" + ana).ok()) {
            // The ternary keeps the previous match, so after the loop taxi holds the listed entry
            // for type 36.
            taxi = tipo.path("tipoDocumento").asLong() == TAXI ? tipo : taxi;
        }
        assertThat(taxi.path("imprime").asBoolean()).isTrue();
        // Only reactivating and printing were granted, so inserting stays off.
        assertThat(taxi.path("insere").asBoolean()).isFalse();

        // Copying gives bia the rights ana holds, which the next assertion checks through the
        // reactivation right.
        api.post("/api/documento-tipo-usuario/copy/" + ana + "/" + bia, null).ok();
        assertThat(apiAs(bia).get("/api/documento-tipo-usuario/36/pode-reativar").body()).isEqualTo("true");
        // Removal is addressed by entity, type and user, and answers 204.
        api.delete("/api/documento-tipo-usuario/" + entidade + "/36/" + ana).expect(HttpStatus.NO_CONTENT);
        assertThat(apiAs(ana).get("/api/documento-tipo-usuario/36/pode-reativar").body()).isEqualTo("false");
        // Granting rights on a type that does not exist answers with the message naming the
        // missing id.
        assertThat(api.post("/api/documento-tipo-usuario/999999/" + ana, null).body())
                .contains("Não foi encontrado Tipo Documento com id 999999");
    }

    @Test
    void defaultTextOfATypeIsTheOneLookedUp() {
        Documentos.tipos(jdbc, api, entidadePrincipal(), Map.of(TAXI, "Alvará de táxi"));
        String marca = String.valueOf(ThreadLocalRandom.current().nextInt(1_000_000));
        ObjectNode tipo = (ObjectNode) api.get("/api/documentos-tipos/36").ok();
        // putArray replaces any texts the type already had, so after the update exactly these two
        // exist and only the second is the default.
        tipo.putArray("textos").add(texto("Comum " + marca, false)).add(texto("Padrão " + marca, true));
        api.put("/api/documentos-tipos/36", tipo).ok();
        // The lookup by type returns the one text marked padrao, not the first in the list.
        JsonNode texto = api.get("/api/documentos-textos/tipoDocumento/36").ok();
        assertThat(texto.path("descricao").asText()).isEqualTo("Padrão " + marca);
        assertThat(texto.path("padrao").asBoolean()).isTrue();
        // A type id that does not exist gives 404 on the text lookup.
        assertThat(api.get("/api/documentos-textos/tipoDocumento/999999").status()).isEqualTo(HttpStatus.NOT_FOUND);
    }

    /** The purposes of the certidão de demolição (18) are found by its name (GET /api/documentofinalidade). */
    @Test
    void purposesOfTheCertidaoDeDemolicaoAreFoundByItsName() {
        Documentos.tipos(jdbc, api, entidadePrincipal(), Map.of(18L, "Certidão de demolição"));
        ObjectNode tipo = (ObjectNode) api.get("/api/documentos-tipos/18").ok();
        // withArray adds to the purposes the type already has instead of replacing them.
        tipo.withArray("finalidades").addObject().put("descricao", "Demolição de muro").put("exercicio", Year.now().getValue());
        api.put("/api/documentos-tipos/18", tipo).ok();
        // The purposes are asked for by the certificate's name in tipoCertidao, not by type id.
        assertThat(values(api.get("/api/documentofinalidade?tipoCertidao=certidaoDeDemolicao").ok(), "descricao"))
                .contains("Demolição de muro");
    }

    /**
     * Builds one text entry for the type's textos array; the header is derived from the
     * description so each entry differs.
     */
    private ObjectNode texto(String descricao, boolean padrao) {
        ObjectNode texto = new com.fasterxml.jackson.databind.ObjectMapper().createObjectNode();
        return texto.put("descricao", descricao).put("padrao", padrao).put("cabecalho", "Prefeitura " + descricao);
    }

    /**
     * Makes the táxi type (36) when missing, asking for a purpose and keeping its PDF, with one more purpose of this
     * year; its id.
     */
    private long tipoTaxi(String finalidade) {
        // Each call appends one more purpose, so repeated calls leave the type with several; the
        // flags are set again every time.
        Documentos.tipos(jdbc, api, entidadePrincipal(), Map.of(TAXI, "Alvará de táxi"));
        ObjectNode tipo = (ObjectNode) api.get("/api/documentos-tipos/36").ok();
        tipo.put("exigeFinalidade", true).put("armazenarComoPdf", true);
        tipo.withArray("finalidades").addObject().put("descricao", finalidade).put("exercicio", Year.now().getValue());
        api.put("/api/documentos-tipos/36", tipo).ok();
        // The description carries the caller's CNPJ, so only the purpose just added matches.
        return jdbc.queryForObject("select idkey from tribdocumentofinalidade where tipodocumento = 36"
                + " and descricao = ?", Long.class, finalidade);
    }

    /** The request of an alvará de táxi from its initial values, without purpose. */
    private static Map<String, Object> pedido(JsonNode valores, String observacao) {
        // A HashMap so callers can put idFinalidade afterwards.
        Map<String, Object> pedido = new HashMap<>();
        pedido.put("pessoaNome", valores.path("pessoaNome").asText());
        pedido.put("pessoaCpfCnpj", valores.path("pessoaCpfCnpj").asText());
        pedido.put("tipoPessoa", valores.path("tipoPessoa").asText());
        pedido.put("idCadastro", valores.path("idCadastro").asLong());
        pedido.put("observacao", observacao);
        return pedido;
    }

    /** A new avulso register of a new company of this CNPJ. */
    private long cadastro(String nome, String cnpj) {
        long cadastro = cadastroAvulso(nome, cnpj);
        // The person is marked as a company (J) after the register is made, for every person row
        // with that CNPJ.
        jdbc.update("update pessoa set tipopessoa = 'J' where cnpj_cpf = ?", cnpj);
        return cadastro;
    }

    /** Issues an alvará de táxi for the register; the document's id. */
    private long taxi(long cadastro, String cpf) {
        long finalidade = tipoTaxi("Ponto " + cpf);
        Map<String, Object> pedido = pedido(api.post("/api/alvara-taxi/valores-iniciais", Map.of("tipoFiltro",
                "CADASTRO", "idCadastro", cadastro, "tipoCadastro", 9)).ok(), "Táxi " + cpf);
        pedido.put("idFinalidade", finalidade);
        // The request made as FISCAL can throw a checked IOException; it is wrapped so this helper
        // needs no throws clause.
        try {
            apiAs("FISCAL").post("/api/documentos/36/gerar", pedido).ok();
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        // Found by the unique observation and returned as idkey, which the situation and signature
        // endpoints take, not the document number.
        return jdbc.queryForObject("select idkey from tribdocumento where tipodocumento = 36 and observacao = ?",
                Long.class, "Táxi " + cpf);
    }
}
