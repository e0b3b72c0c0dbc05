package br.com.ralronex.tributos.documentos;

import br.com.ralronex.tributos.support.Api;

import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Document types of the tests. The types and their report (module 05) come with the legacy database and no route
 * of the program creates them, so they are written here; the numbering group and the situations open (1) and
 * cancelled (2) are made through the program.
 */
final class Documentos {

    private Documentos() {
    }

    /**
     * Makes these document types (code, description) when missing, numbered by one new group, and the entity's
     * tax settings of the year (the documents' numbering) when missing.
     */
    static void tipos(JdbcTemplate jdbc, Api api, long entidade, Map<Long, String> tipos) {
        if (api.withHeader("entidade", String.valueOf(entidade)).get("/api/entidade-tributacao/entidade").json()
                .path("exercicio").isMissingNode()) {
            api.post("/api/entidade-tributacao", Map.of("entidade", Map.of("id", entidade), "exercicio",
                    java.time.Year.now().getValue())).ok();
        }
        if (api.get("/api/situacoes-documento/1").json().path("id").isMissingNode()) {
            api.post("/api/situacoes-documento", Map.of("id", 1, "descricao", "Aberto", "cancelamento", false)).ok();
            api.post("/api/situacoes-documento", Map.of("id", 2, "descricao", "Cancelado", "cancelamento", true)).ok();
        }
        tipos.forEach((tipo, descricao) -> {
            jdbc.update("insert into relatorio (modulo, tiporelatorio, relatorio, descricao, nome) values ('05', 0, ?, ?, ?)"
                    + " on conflict do nothing", tipo.intValue(), descricao, "documento" + tipo);
            jdbc.update("insert into tribdocumentotipo (tipodocumento, descricao, tiporelatorio, relatorio, exigeprocesso,"
                    + " exigeprojeto, exigefinalidade, inativo, armazenarcomopdf, geradocumentocentral, porcadastrogeral)"
                    + " values (?, ?, 0, ?, 'N', 'N', 'N', 'N', 'N', 'S', 'N') on conflict do nothing", tipo, descricao,
                    tipo.intValue());
        });
        List<Map<String, Long>> semGrupo = tipos.keySet().stream()
                .filter(tipo -> jdbc.queryForObject("select count(*) from tribdocumentogrupotipo where tipodocumento = ?",
                        Long.class, tipo) == 0)
                .map(tipo -> Map.of("id", tipo)).toList();
        if (!semGrupo.isEmpty()) {
            api.post("/api/gruposdocumento", Map.of("descricao", "Documentos " + tipos.values().iterator().next(),
                    "sequenciaPorExercicio", true, "tiposDocumento", semGrupo)).ok();
        }
    }

    /**
     * The general parameters of the tax module (05) that the certidões' tracking reads, all off but the avulso, and
     * no WebISS situation query (its three parameters empty); each when missing.
     */
    static void parametrosRastreamento(JdbcTemplate jdbc, Api api) {
        String[] parametros = {"EMITECERTIDAOCADMOBILIARIO", "N", "CONSIDERAAVULSORASTREAMENTO", "S",
            "VERIFICADEVEDORSOLIDARIOCND", "N", "CERTIDAOCNDQDOSEMCONTRATO", "N", "CONSIDERACNPJRAIZRASTREAMENTO", "N",
            "VERIFICASOCIORASTREAMENTO", "N", "CONSIDERACONTENCIOSOCND", "N", "CONSCONTRATOSOCIALRASTREAMENTO", "N",
            "CODIGOAUTORIZACAOWEBISS", "", "ENDERECOINTEGRACAOWEBISS", "", "EMPRESAISS", ""};
        for (int i = 0; i < parametros.length; i += 2) {
            if (jdbc.queryForObject("select count(*) from parametrogeral where modulo = '05' and parametro = ?",
                    Long.class, parametros[i]) == 0) {
                api.post("/api/parametros-gerais", Map.of("modulo", "05", "parametro", parametros[i],
                        "valor", parametros[i + 1])).ok();
            }
        }
    }
}
