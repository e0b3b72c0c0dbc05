/*
 * Plain data holder for one batch record: header fields such as identifiers, date, amounts, status
 * and request and reversal audit data, plus its list of item DTOs, with all accessors produced by
 * Lombok.
 */
package br.com.ralronex.tributos.dto.integracaocontabil;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class LoteIntegracaoContabilDTO {
    private Long id;
    private Long entidade;
    private Long exercicio;
    private Long numero;
    private LocalDate data;
    private Long contaBancaria;
    private String descricao;
    private TipoMovimento tipoLote;
    private SituacaoIntegracaoContabil situacaoIntegracaoContabil;
    private BigDecimal valor;
    private Long entidadeBaixa;
    private String mensagemErro;
    private BigDecimal valorDeducao;
    private String tipoPagamento;
    private String conta;
    private String contaDescricao;
    private LocalDateTime dataSolicitacaoIntegracao;
    private String usuarioCpfCnpjIntegracao;
    private LocalDateTime dataEstornoIntegracao;
    private String usuarioCpfCnpjEstornoIntegracao;
    /**
     * Starts as an empty list so a new instance can take items at once, though the generated
     * setter still accepts null.
     */
    private List<LoteItemIntegracaoContabilDTO> itens = new ArrayList<>();
}
