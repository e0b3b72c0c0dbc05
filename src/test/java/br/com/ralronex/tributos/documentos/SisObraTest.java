/*
 * Drives the SisObra flow through the HTTP API and checks each outcome by reading the send
 * situation from the sisobraalvara and sisobrahabitese tables. The test method switches on the
 * module 05 parameters and uploads a certificate that certificado makes in memory. It then builds
 * the document types, segment and projects, and generates documents through documento, which reads
 * the fields segmento and utilizacao, so both must be set before its first call. Sends are built
 * by selecao and read back by situacao.
 */
package br.com.ralronex.tributos.documentos;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.support.Api;
import br.com.ralronex.tributos.support.IntegrationTest;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Groups 52 and batch 18 (SisObra): the entity's e-CNPJ certificate is stored (its CNPJ must be the entity's), and
 * the alvarás and habite-se issued are sent to the Receita Federal's SisObra (stand-in) over mutual TLS, each signed
 * with that certificate: one document at a time inline, several through ENVIO_SISOBRA_ALVARA and
 * ENVIO_SISOBRA_HABITESE; each ends ENVIADO with the Receita's answer kept, and a habite-se whose alvará the Receita
 * never got ends in ERRO with its message.
 */
class SisObraTest extends IntegrationTest {

    /**
     * Protects both the key entry and the PKCS#12 file, and is also sent as the upload's "senha",
     * so the password given matches the file.
     */
    static final String SENHA = "segredo";

    @Autowired
    private JdbcTemplate jdbc;


    /**
     * Read by documento for every building item; until the test method sets them they hold 0.
     */
    private long segmento;
    private long utilizacao;

    @Test
    void alvarasAndHabiteseGoSignedToTheReceita() throws Exception {
        long entidade = entidadePrincipal();
        // These are JVM-wide properties taken from the test stubs, so outgoing TLS connections use
        // the stubs' trust store; they stay set for anything run later in the same JVM.
        System.setProperty("javax.net.ssl.trustStore", STUBS.get("javax.net.ssl.trustStore"));
        System.setProperty("javax.net.ssl.trustStorePassword", STUBS.get("javax.net.ssl.trustStorePassword"));
        parametro("URLSERVICOSISOBRA", STUBS.get("URLSERVICOSISOBRA"));
        parametro("ENVIODOCUMENTOSISOBRAATIVO", "S");
        parametro("MTLSSISOBRAATIVO", "S");
        parametro("BUSCAAREADOCUMENTOSISOBRA", "S");

        Api.Response outroCnpj = api.upload("/api/sisobra/certificado", "arquivo", "outro.pfx",
                certificado("PREFEITURA VIZINHA:11222333000181"), Map.of("senha", SENHA));
        assertThat(outroCnpj.status()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat(outroCnpj.body()).contains("não corresponde ao CNPJ da entidade");
        // certificado dates the certificate from yesterday, so it is already in force at upload
        // and "vigente" comes back true.
        JsonNode certificado = api.upload("/api/sisobra/certificado", "arquivo", "municipio.pfx",
                certificado("MUNICIPIO DE TESTE:" + ENTIDADE_CNPJ), Map.of("senha", SENHA)).ok();
        assertThat(certificado.path("vigente").asBoolean()).isTrue();

        Documentos.tipos(jdbc, api, entidade, Map.of(14L, "Alvará de licença de construção", 15L, "Habite-se"));
        // the building items of each alvará: a main residential area of masonry
        jdbc.update("insert into tribtipoconstrucao (idtipoconstrucao, sigla, descricao, possuiisencao)"
                + " values (901, 'ALV', 'Alvenaria', false) on conflict do nothing");
        // This local shadows the field of the same name; it is copied into the field below, where
        // documento reads it.
        long utilizacao = api.post("/api/utilizacoes", Map.of("descricao", "Residencial")).ok().path("id").asLong();
        segmento = api.post("/api/tipos-segmento", Map.of("descricao", "Casa residencial", "tipoAreaSisObra", "P",
                "idTipoAreaSisObra", 1, "utilizacao", Map.of("id", utilizacao))).ok().path("id").asLong();
        this.utilizacao = utilizacao;
        long cadastro = cadastroAvulso("Construtora Horizonte", "49103726525");
        // The "Casa térrea" project is kept because the first habite-se reuses it, which ties that
        // habite-se to the first alvará sent; the "Galpão" project never gets an alvará.
        Map<String, Object> casa = projeto(cadastro, "Casa térrea");
        long primeiro = documento(14, cadastro, casa, "Casa térrea");
        long segundo = documento(14, cadastro, projeto(cadastro, "Sobrado"), "Sobrado");
        long terceiro = documento(14, cadastro, projeto(cadastro, "Garagem"), "Garagem");

        // one alvará: sent inline
        api.post("/api/sisobra/alvara/enviar", selecao("alvaras", primeiro)).ok();
        // A single selected alvará is sent inline, so its situation is already ENVIADO when the
        // call returns, with no job involved.
        assertThat(situacao("sisobraalvara", primeiro)).isEqualTo("ENVIADO");
        // two: through the job
        Api.Response lote = api.post("/api/sisobra/alvara/enviar", selecao("alvaras", segundo, terceiro));
        // With two alvarás selected the answer is 202 ACCEPTED, and the rows are checked only
        // after completed for ENVIO_SISOBRA_ALVARA.
        assertThat(lote.status()).isEqualTo(HttpStatus.ACCEPTED);
        completed(JobType.ENVIO_SISOBRA_ALVARA);
        assertThat(situacao("sisobraalvara", segundo)).isEqualTo("ENVIADO");
        assertThat(situacao("sisobraalvara", terceiro)).isEqualTo("ENVIADO");

        long habitese = documento(15, cadastro, casa, "Casa térrea");
        long habiteseSemAlvara = documento(15, cadastro, projeto(cadastro, "Galpão"), "Galpão");
        api.post("/api/sisobra/habite-se/enviar", selecao("habiteses", habitese, habiteseSemAlvara));
        completed(JobType.ENVIO_SISOBRA_HABITESE);
        assertThat(situacao("sisobrahabitese", habitese)).isEqualTo("ENVIADO");
        // Galpão's alvará was never sent to the Receita, so its habite-se ends in ERRO, while the
        // Casa térrea one, whose alvará went first, ends ENVIADO.
        assertThat(situacao("sisobrahabitese", habiteseSemAlvara)).isEqualTo("ERRO");
    }

    private void parametro(String parametro, String valor) {
        parametro(api, parametro, valor);
    }

    /** Sets the general parameter (module 05), made when missing. */
    static void parametro(Api api, String parametro, String valor) {
        // A null body, or one without "id", means the parameter does not exist yet and is created;
        // otherwise it is updated, with the id in both the path and the body. The method is static
        // so other tests can pass their own Api.
        JsonNode atual = api.get("/api/parametros-gerais?modulo=05&parametro=" + parametro).json();
        if (atual == null || atual.path("id").isMissingNode()) {
            api.post("/api/parametros-gerais", Map.of("modulo", "05", "parametro", parametro, "valor", valor)).ok();
        } else {
            api.put("/api/parametros-gerais/" + atual.path("id").asLong(), Map.of("id", atual.path("id").asLong(),
                    "modulo", "05", "parametro", parametro, "valor", valor)).ok();
        }
    }

    /** A PKCS#12 e-CNPJ of this subject name, valid from yesterday for a year, made here. */
    static byte[] certificado(String nome) throws Exception {
        // Makes a self-signed certificate, with the same name as issuer and subject, on a fresh
        // 2048-bit RSA key, signed with SHA256withRSA. The serial is the current time in
        // milliseconds. Validity runs from now minus 86,400,000 ms (one day) to now plus 365 ×
        // 86,400,000 = 31,536,000,000 ms, computed as a long. The key store is loaded empty and
        // holds a single entry under alias "ecnpj".
        KeyPairGenerator gerador = KeyPairGenerator.getInstance("RSA");
        gerador.initialize(2048);
        KeyPair chaves = gerador.generateKeyPair();
        long agora = System.currentTimeMillis();
        X500Name titular = new X500Name("CN=" + nome + ", O=ICP-Brasil, C=BR");
        X509Certificate certificado = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(
                titular, BigInteger.valueOf(agora), new Date(agora - 86_400_000L), new Date(agora + 365 * 86_400_000L),
                titular, chaves.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").build(chaves.getPrivate())));
        KeyStore loja = KeyStore.getInstance("PKCS12");
        loja.load(null, null);
        loja.setKeyEntry("ecnpj", chaves.getPrivate(), SENHA.toCharArray(), new X509Certificate[] {certificado});
        ByteArrayOutputStream saida = new ByteArrayOutputStream();
        loja.store(saida, SENHA.toCharArray());
        return saida.toByteArray();
    }

    /**
     * Generated as FISCAL with one building item of 120 m² of construction type 901. The
     * observation holds the work name, and the new number is read back as the highest one with
     * this type and observation, so a repeated run on the same database picks the newest.
     */
    private long documento(long tipo, long cadastro, Map<String, Object> projeto, String obra) throws Exception {
        Map<String, Object> documento = new HashMap<>();
        documento.put("pessoaNome", "Construtora Horizonte");
        documento.put("pessoaCpfCnpj", "49103726525");
        documento.put("tipoPessoa", "F");
        documento.put("idCadastro", cadastro);
        documento.put("observacao", obra);
        documento.put("dadosProjeto", projeto);
        documento.put("documentoCertidaoItens", List.of(Map.of("area", 120, "areaCoberta", 120, "idTipoConstrucao", 901,
                "idUtilizacao", utilizacao, "idTipoSegmento", segmento)));
        apiAs("FISCAL").post("/api/documentos/" + tipo + "/gerar", documento).ok();
        return jdbc.queryForObject("select max(documento) from tribdocumento where tipodocumento = ? and observacao = ?",
                Long.class, tipo, obra);
    }

    /** A building project of the register's owner, who owns the work (vínculo 51, proprietário). */
    private Map<String, Object> projeto(long cadastro, String obra) {
        // Embeds the register as the API returns it and binds the person found by the avulso
        // register's CPF. The project's id is a pair, so the map returned holds both its number
        // and its year.
        JsonNode cadastroGeral = api.get("/api/cadastro-geral/" + cadastro).ok();
        long pessoa = jdbc.queryForObject("select pessoa from pessoa where cnpj_cpf = ?", Long.class, "49103726525");
        Map<String, Object> projeto = new HashMap<>();
        projeto.put("cadastroGeral", cadastroGeral);
        projeto.put("pessoa", Map.of("id", pessoa));
        projeto.put("tipoVinculo", 51);
        projeto.put("nomeObra", obra);
        projeto.put("area", 120);
        JsonNode id = api.post("/api/projeto", projeto).ok().path("id");
        return Map.of("numeroProjeto", id.path("projeto").asLong(), "exercicio", id.path("exercicio").asLong());
    }

    private static Map<String, Object> selecao(String lista, long... documentos) {
        List<Map<String, Object>> selecionados = new ArrayList<>();
        for (long documento : documentos) {
            selecionados.add(Map.of("documento", documento, "exercicioDocumento", LocalDate.now().getYear()));
        }
        String hoje = LocalDate.now().toString();
        return Map.of(lista, selecionados, "filtro", Map.of("dataInicial", hoje, "dataFinal", hoje));
    }

    private String situacao(String tabela, long documento) {
        // The table name comes only from literals in this class, and the id column is "id" plus
        // that name. The id is matched by its ending: document 42 gives "%000042". queryForObject
        // fails if no row matches, or if more than one does.
        return jdbc.queryForObject("select situacaoenviodoc from " + tabela + " where id" + tabela + " like ?",
                String.class, "%" + String.format("%06d", documento));
    }

}
