package br.com.ralronex.tributos.dto.devolucaocredito;

import br.com.ralronex.tributos.domain.Banco;
import br.com.ralronex.tributos.domain.ContaBancaria;
import br.com.ralronex.tributos.domain.MotivoDeducao;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.TipoDevolucaoCredito;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A credit refund (devolução de crédito) as the refund screen sends it: the taxpayer, the account it is paid from and
 * to, the reason, the observations, the optional monetary correction and the refunded items.
 */
@Data
@NoArgsConstructor
public class DevolucaoCreditoRestituicaoResumoDTO {

    private Long id;

    private Long entidade;

    private Long exercicio;

    private TipoDevolucaoCredito tipo;

    /**
     * Description of the SituacaoDevolucaoCredito.
     */
    private String situacao;

    private LocalDate data;

    private LocalDate dataInclusao;

    private Pessoa pessoa;

    private MotivoDeducao motivoDesconto;

    private ContaBancaria contaBancaria;

    private Long idContaUnico;

    private Banco bancoCredito;

    private String agenciaCredito;

    private String contaCredito;

    private String contaOperacao;

    private String observacao;

    private String obsNotificacao;

    private String obsParecer;

    private String processoSei;

    private Boolean efetuarCorrecao = Boolean.FALSE;

    private LocalDate dataCorrecao;

    /**
     * Id of the FormaCorrecao used for the correction.
     */
    private Long formaCorrecao;

    private List<DevolucaoCreditoItemDTO> itens = new ArrayList<>();

    public boolean efetuarCorrecao() {
        return Boolean.TRUE.equals(efetuarCorrecao);
    }

    /**
     * The refunded total: the sum of the items' refund values.
     */
    @JsonIgnore
    public BigDecimal getValorDevolucao(DevolucaoCreditoRestituicaoResumoDTO devolucao) {
        return Optional.ofNullable(devolucao.getItens()).orElse(List.of()).stream()
                .map(DevolucaoCreditoItemDTO::getValorDevolucao)
                .map(valor -> Optional.ofNullable(valor).orElse(BigDecimal.ZERO))
                .reduce(BigDecimal.ZERO, BigDecimal::add);
    }

}
