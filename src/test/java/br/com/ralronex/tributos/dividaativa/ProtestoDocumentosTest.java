package br.com.ralronex.tributos.dividaativa;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.domain.JobType;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Group 41, the protests of a lot (GERACAO_PROTESTO_LOTE_CDA) before any remittance: their debtors compared with the
 * current registers (a property's owner other than the CDA's debtor is a divergence) and the decision recorded; their
 * grouped documents (CDA and boletos in one stored PDF each) and, once sent (situation GE), the letter of consent.
 */
class ProtestoDocumentosTest extends DividaAtivaTest {

    /** Document type of the letter of consent (TipoDocumentoEnum.DECLARACAO_DE_ANUENCIA). */
    private static final long TIPO_ANUENCIA = 45;

    private List<Long> protestos(List<Long> cdas) throws Exception {
        long lote = jdbc.queryForObject("select idlotecda from triblotecdaitem where iddocumento = ?", Long.class,
                cdas.get(0));
        fiscal().post("/api/lotes-cda/protestar-lote/" + lote, null).ok();
        return jdbc.queryForList("select idprotesto from tribprotesto where idjobgeracao = ? order by idprotesto",
                Long.class, completed(JobType.GERACAO_PROTESTO_LOTE_CDA).getId());
    }

    /**
     * The first CDA is moved to a property whose current owner is another person: only its protest is reported (the
     * second, of an avulso register, is not compared), and the decision taken on it is recorded.
     */
    @Test
    void divergenciaDeDevedoresVerificadaEDecidida() throws Exception {
        List<Long> cdas = cdasEmitidas("Lauro Divergente", "Marta Convergente");
        List<Long> protestos = protestos(cdas);
        long dono = api.post("/api/pessoa", Map.of("nome", "Novo Dono", "cnpjCpf", cpf(System.nanoTime() % 999999999L),
                "tipoPessoa", "F")).ok().path("id").asLong();
        long id = jdbc.queryForObject("select coalesce(max(idkey), 0) + 1000 from tribcadastrogeral", Long.class);
        // a number far from the registers' counter (the number is unique over all kinds of register)
        long imovel = 700_000_000 + id;
        jdbc.update("insert into tribcadastrogeral (idkey, tipocadastro, cadastrogeral, pessoa, exclusaologica, englobado,"
                + " datainclusao) values (?, 1, ?, ?, 'N', 'N', current_date)", id, imovel, dono);
        jdbc.update("insert into tribcadastroimobiliario (tribcadastrogeral_idkey, tipocadastro, cadastrogeral, arealote,"
                + " areatotalconstruida, inscricaocadastral, tipoimovel) values (?, 1, ?, 360, 0, ?, 'T')", id, imovel,
                "41.18." + imovel);
        jdbc.update("insert into tribproprietario (idkey, tribcadastrogeral_idkey, pessoa, vinculo, principal, percentual,"
                + " coresponsavelprincipal) values ((select coalesce(max(idkey), 0) + 1000 from tribproprietario), ?, ?, 1,"
                + " 'S', 100, 'N')", id, dono);
        jdbc.update("update tribdocumento set tipocadastro = 1, cadastrogeral = ?, tribcadastrogeral_idkey = ? where "
                + "idkey = ?", imovel, id, cdas.get(0));

        Map<String, String> anteriores = parametrosProtesto(Map.of("GERAINFOPROPRIETARIOARQREMESSA", "S",
                "UTILIZAWEBSERVICEPROTESTO", "N"));
        try {
            var divergencias = fiscal().post("/api/protesto/verificar-divergencias-devedores",
                    Map.of("idsProtesto", protestos)).ok();
            assertThat(divergencias).hasSize(1);
            var divergencia = divergencias.get(0);
            assertThat(List.of(divergencia.path("idProtesto").asLong(), divergencia.path("tipoCadastro").asLong()))
                    .containsExactly(protestos.get(0), 1L);
            fiscal().post("/api/protesto/registrar-decisao-divergencia", Map.of("decisao", "CONFIRMADO", "divergencias",
                    List.of(Map.of("idProtesto", protestos.get(0), "documento", divergencia.path("documento").asLong(),
                            "exercicioDocumento", divergencia.path("exercicioDocumento").asLong())))).ok();
            assertThat(jdbc.queryForMap("select decisao, documento from tribprotremdivergencia where idprotesto = ?",
                    protestos.get(0))).containsEntry("decisao", "CONFIRMADO")
                    .containsEntry("documento", divergencia.path("documento").asLong());
        } finally {
            parametrosProtesto(anteriores);
        }
    }

    /**
     * The grouped documents of two protests: each gets its stored PDF and no error note. The letter of consent is
     * refused to a protest not yet sent; for a sent one (GE) it is a document of type 45 linked to the protest, a PDF,
     * and asked again the same document comes back.
     */
    @Test
    void documentosAgrupadosEAnuencia() throws Exception {
        formaDaDivida = formaPadraoComModelo();
        List<Long> cdas = cdasEmitidas("Nina Agrupada", "Otto Agrupado");
        layouts();
        List<Long> protestos = protestos(cdas);
        fiscal().post("/api/protesto/gerar-documentos-agrupados", Map.of("idsProtesto", protestos,
                "dataVencimentoReferencia", LocalDate.now().plusDays(5).toString())).ok();
        assertThat(jdbc.queryForList("select coalesce(observacaogeracaodocumento, '') || (idtermoprotestos3 is not null) "
                + "from tribprotesto where idprotesto in (?, ?)", String.class, protestos.get(0), protestos.get(1)))
                .containsOnly("true");

        jdbc.update("insert into relatorio (modulo, tiporelatorio, relatorio, descricao, nome) values ('05', 0, ?, "
                + "'Declaração de anuência', ?) on conflict do nothing", (int) TIPO_ANUENCIA, "documento" + TIPO_ANUENCIA);
        jdbc.update("insert into tribdocumentotipo (tipodocumento, descricao, tiporelatorio, relatorio, exigeprocesso, "
                + "exigeprojeto, exigefinalidade, inativo, armazenarcomopdf, geradocumentocentral, porcadastrogeral) "
                + "values (?, 'Declaração de anuência', 0, ?, 'N', 'N', 'N', 'N', 'N', 'S', 'N') on conflict do nothing",
                TIPO_ANUENCIA, (int) TIPO_ANUENCIA);
        if (jdbc.queryForObject("select count(*) from tribdocumentogrupotipo where tipodocumento = ?", Long.class,
                TIPO_ANUENCIA) == 0) {
            api.post("/api/gruposdocumento", Map.of("descricao", "Anuência", "sequenciaPorExercicio", true,
                    "tiposDocumento", List.of(Map.of("id", TIPO_ANUENCIA)))).ok();
        }
        Map<String, Object> pedido = Map.of("id", protestos.get(0), "nomeRequerente", "Nina Agrupada",
                "cpfCnpjRequerente", cpf(4118));
        assertThat(fiscal().post("/api/protesto/imprimir-documento-anuencia", pedido).body())
                .contains("situação 'Gerado'");
        jdbc.update("update tribprotesto set situacao = 'GE' where idprotesto = ?", protestos.get(0));
        var impressao = fiscal().post("/api/protesto/imprimir-documento-anuencia", pedido).ok();
        assertThat(jdbc.queryForObject("select d.idkey from tribprotesto p join tribdocumento d on d.exercicio = "
                + "p.anu_exercicio and d.tipodocumento = p.anu_tipo and d.documento = p.anu_documento where "
                + "p.idprotesto = ?",
                Long.class, protestos.get(0))).isEqualTo(impressao.path("id").asLong());
        assertThat(new String(HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(impressao.path("url")
                .asText())).build(), HttpResponse.BodyHandlers.ofByteArray()).body(), StandardCharsets.ISO_8859_1))
                .startsWith("%PDF");
        assertThat(fiscal().post("/api/protesto/imprimir-documento-anuencia", pedido).ok().path("id").asLong())
                .isEqualTo(impressao.path("id").asLong());
    }
}
