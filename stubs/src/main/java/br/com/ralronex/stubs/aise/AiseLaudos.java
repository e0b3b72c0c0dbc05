package br.com.ralronex.stubs.aise;

import static br.com.ralronex.stubs.aise.AiseParcelamentos.connection;
import static br.com.ralronex.stubs.aise.AiseParcelamentos.insert;
import static br.com.ralronex.stubs.aise.AiseParcelamentos.query;

import com.fasterxml.jackson.databind.JsonNode;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The AISE legacy tax web service's DataSnap route {@code tcertidao/gerarLaudoAvaliacao} (see {@link AiseStandIn},
 * which hands it here): the laudo de avaliação of a register that the legacy server issues on the municipality's
 * database (GeraLaudoAvaliacaoEnvio: tipoCadastro, cadastroGeral, exercicio, tipoDocumento, valorVenalInformado,
 * nomeRequerente, cpfRequerente, usuario). The appraised value is the one informed, else the register's newest
 * avaliação (tribimobiliarioavaliacao: its ITBI values, territorial plus predial, else its venal values). The laudo is
 * written to tribdocumento for the main entity in the exercise asked for, numbered after the highest of its document
 * group there, with a validation code and the requerente; the appraisal to tribavaliacaoitbi with that document, and
 * its register to tribreciboitbicadastro (the appraisals a register's laudos list, /api/laudoavaliacao/avaliacoesaise).
 * The answer carries the laudo's exercise, type and number. An unknown document type or register, a register with no
 * value to appraise, or an entity without tax settings in the exercise is refused (500 {"error": message}).
 */
final class AiseLaudos {

    private AiseLaudos() {
    }

    static synchronized Map<String, Object> gerar(JsonNode pedido) throws SQLException {
        long tipoDocumento = pedido.path("tipoDocumento").asLong();
        long tipoCadastro = pedido.path("tipoCadastro").asLong();
        long cadastroGeral = pedido.path("cadastroGeral").asLong();
        long exercicio = pedido.path("exercicio").asLong(LocalDate.now().getYear());
        try (Connection connection = connection()) {
            connection.setAutoCommit(false);
            if (query(connection, "select 1 from tribdocumentotipo where tipodocumento = ?", tipoDocumento).isEmpty()) {
                throw new IllegalArgumentException("Tipo de documento " + tipoDocumento + " não encontrado");
            }
            List<Map<String, Object>> tributacao = query(connection, "select t.idkey, t.entidade from tribentidadetributacao t"
                    + " join entidade e on e.entidade = t.entidade where e.entidadeprincipal = 'S' and t.exercicio = ?", exercicio);
            if (tributacao.isEmpty()) {
                throw new IllegalArgumentException("Entidade principal sem parâmetros de tributação em " + exercicio);
            }
            List<Map<String, Object>> cadastro = query(connection, "select idkey, pessoa from tribcadastrogeral"
                    + " where tipocadastro = ? and cadastrogeral = ?", tipoCadastro, cadastroGeral);
            if (cadastro.isEmpty()) {
                throw new IllegalArgumentException("Cadastro " + cadastroGeral + " não encontrado");
            }
            BigDecimal informado = pedido.path("valorVenalInformado").decimalValue();
            BigDecimal valor = informado;
            if (valor.signum() <= 0) {
                valor = query(connection, "select case when coalesce(valorvenalterritorialitbi, 0) + coalesce(valorvenalpredialitbi, 0)"
                        + " > 0 then coalesce(valorvenalterritorialitbi, 0) + coalesce(valorvenalpredialitbi, 0) else"
                        + " coalesce(valorvenalterritorial, 0) + coalesce(valorvenalpredial, 0) end valor from tribimobiliarioavaliacao"
                        + " where tribcadastrogeral_idkey = ? order by dataavaliacao desc, sequencia desc limit 1",
                        cadastro.get(0).get("idkey")).stream().map(row -> (BigDecimal) row.get("valor")).findFirst()
                        .orElse(BigDecimal.ZERO);
            }
            if (valor.signum() <= 0) {
                throw new IllegalArgumentException("Cadastro " + cadastroGeral + " sem valor venal para o laudo de avaliação");
            }
            Object entidade = tributacao.get(0).get("entidade");
            long numero = ((Number) query(connection, "select coalesce(max(documento), 0) + 1 n from tribdocumento where entidade = ?"
                    + " and exercicio = ? and tipodocumento in (select g2.tipodocumento from tribdocumentogrupotipo g1"
                    + " join tribdocumentogrupotipo g2 using (grupodocumento) where g1.tipodocumento = ? union select ?)",
                    entidade, exercicio, tipoDocumento, tipoDocumento).get(0).get("n")).longValue();
            Map<String, Object> documento = new LinkedHashMap<>(Map.of("idkey", AiseCertidoes.next(connection), "documento", numero,
                    "entidade", entidade, "exercicio", exercicio, "tipodocumento", tipoDocumento, "tribentidadetributacao_idkey",
                    tributacao.get(0).get("idkey"), "dataemissao", LocalDate.now(), "codigovalidacao",
                    UUID.randomUUID().toString().replace("-", "").toUpperCase(), "usuario", pedido.path("usuario").asText("AISE"),
                    "situacao", 1L));
            documento.putAll(Map.of("web", false, "tribcadastrogeral_idkey", cadastro.get(0).get("idkey"), "tipocadastro",
                    tipoCadastro, "cadastrogeral", cadastroGeral, "pessoa", cadastro.get(0).get("pessoa"), "requerente",
                    pedido.path("nomeRequerente").asText(""), "cpfrequerente", pedido.path("cpfRequerente").asText("")));
            if (informado.signum() > 0) {
                documento.put("valorvenalinformado", informado);
            }
            insert(connection, "tribdocumento", documento);
            long avaliacao = ((Number) query(connection, "select coalesce(max(idreciboavaliacao), 0) + 1 n from tribavaliacaoitbi")
                    .get(0).get("n")).longValue();
            insert(connection, "tribavaliacaoitbi", Map.of("idreciboavaliacao", avaliacao, "data", LocalDate.now(),
                    "valorvenalfinal", valor, "doc_tipo", tipoDocumento, "doc_exercicio", exercicio, "doc_documento", numero));
            insert(connection, "tribreciboitbicadastro", Map.of("idreciboavaliacao", avaliacao, "tipocadastro", tipoCadastro,
                    "cadastrogeral", cadastroGeral));
            connection.commit();
            return Map.of("exercicio", exercicio, "tipoDocumento", tipoDocumento, "documento", numero, "retorno", "OK");
        }
    }
}
