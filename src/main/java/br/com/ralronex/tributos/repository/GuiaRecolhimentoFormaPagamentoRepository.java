/*
 * Lists, with plain JDBC, the payment forms of one guia that are flagged as available on the web,
 * belong to payment-form type 'U' and fall due on or after a reference day. Each row is mapped by
 * hand into a GuiaRecolhimentoFormaPagamentoDTO, in ascending due-date order.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.tributos.dto.GuiaRecolhimentoFormaPagamentoDTO;

import java.sql.Date;
import java.time.LocalDate;
import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class GuiaRecolhimentoFormaPagamentoRepository {

    private final JdbcTemplate jdbcTemplate;

    public GuiaRecolhimentoFormaPagamentoRepository(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    /**
     * TRIBFORMAPAGAMENTO is joined only to filter on its TIPOFORMAPAGAMENTO; none of its columns
     * are read. For example, with forms due 5 days before, on, and 10 days after dataReferencia,
     * the last two are returned, nearest first, because the comparison is inclusive.
     */
    public List<GuiaRecolhimentoFormaPagamentoDTO> findFormaPagamentoIPTUWeb(Long entidade, Long exercicio, Long guiaRecolhimento, LocalDate dataReferencia) {
        String sql = "select fpag.exercicio," +
                "       fpag.entidade," +
                "       fpag.guiarecolhimento," +
                "       fpag.formapagamento," +
                "       fpag.vencimento," +
                "       fpag.validade," +
                "       fpag.modelobloqueto," +
                "       fpag.limiteemissao," +
                "       fpag.motivodesconto," +
                "       fpag.disponivelweb " +
                " from tribguiarecolhimentoformapag fpag " +
                "inner join tribformapagamento fp on fp.formapagamento = fpag.formapagamento " +
                " where fpag.entidade  = ? " +
                "and   fpag.exercicio = ? " +
                "and   fpag.guiarecolhimento = ? " +
                "and   fpag.disponivelweb = 'S' " +
                "and   fp.tipoformapagamento = 'U' " +
                "and   fpag.vencimento >= ? " + // somente formas com vencimento a partir da data de referencia
                "order by fpag.vencimento ";

        // The parameters bind by position to the four placeholders. dataReferencia is converted to
        // java.sql.Date, and a null value fails at this conversion before any query runs.
        return jdbcTemplate.query(sql, new Object[]{entidade, exercicio, guiaRecolhimento, Date.valueOf(dataReferencia)}, (rs, rowNum) -> {
            GuiaRecolhimentoFormaPagamentoDTO guiaRecolhimentoFormaPagamento = new GuiaRecolhimentoFormaPagamentoDTO();
            guiaRecolhimentoFormaPagamento.setEntidade(rs.getLong("entidade"));
            guiaRecolhimentoFormaPagamento.setExercicio(rs.getLong("exercicio"));
            guiaRecolhimentoFormaPagamento.setGuiaRecolhimento(rs.getLong("guiarecolhimento"));
            guiaRecolhimentoFormaPagamento.setFormaPagamento(rs.getLong("formapagamento"));
            // getDate keeps null for vencimento and limiteemissao. getInt turns a NULL validade,
            // modelobloqueto or motivodesconto into 0, so 0 cannot be told apart from a missing
            // value.
            guiaRecolhimentoFormaPagamento.setVencimento(rs.getDate("vencimento"));
            guiaRecolhimentoFormaPagamento.setValidade(rs.getInt("validade"));
            guiaRecolhimentoFormaPagamento.setModeloBloqueto(rs.getInt("modelobloqueto"));
            guiaRecolhimentoFormaPagamento.setLimiteEmissao(rs.getDate("limiteemissao"));
            guiaRecolhimentoFormaPagamento.setMotivoDesconto(rs.getInt("motivodesconto"));
            guiaRecolhimentoFormaPagamento.setDisponivelWeb(rs.getString("disponivelweb"));
            return guiaRecolhimentoFormaPagamento;
        });
    }
}
