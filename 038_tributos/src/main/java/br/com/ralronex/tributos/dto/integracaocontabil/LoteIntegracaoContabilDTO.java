/*
 * Mutable Lombok bean describing one batch sent for accounting integration: identifiers, date,
 * bank account, movement type, current integration status, amounts, request and reversal
 * timestamps with user documents, an error message and its item lines.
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
    private BigDecimal valorDeducao;
    private String tipoPagamento;
    private String conta;
    private String contaDescricao;
    private LocalDateTime dataSolicitacaoIntegracao;
    private String usuarioCpfCnpjIntegracao;
    private LocalDateTime dataEstornoIntegracao;
    private String usuarioCpfCnpjEstornoIntegracao;
    private Long entidadeBaixa;
    private String mensagemErro;
    /**
     * Starts as an empty ArrayList, so a new instance returns an empty list instead of null until
     * a setter replaces it.
     */
    private List<LoteItemIntegracaoContabilDTO> itens = new ArrayList<>();
}
