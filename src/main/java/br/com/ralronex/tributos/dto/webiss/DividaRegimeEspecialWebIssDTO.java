/*
 * Holds one special-regime ISS debt read from JSON and converts it into DebitoDTO. The mapping
 * matches the open-debt conversion except for three things: a different situation text, an
 * installment number taken from the optional parcela, and a filter that carries the debt number
 * and the single-quota flag. dataVencimento, dataCompetencia and detalhe are dereferenced without
 * checks and must be present.
 */
package br.com.ralronex.tributos.dto.webiss;

import static java.lang.Boolean.TRUE;

import br.com.ralronex.tributos.dto.DebitoDTO;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.Objects;
import java.util.Optional;

import lombok.Data;

/**
 * Dívida regime especial.
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Data
public class DividaRegimeEspecialWebIssDTO {

    @JsonProperty("Numero")
    private Long numero;

    @JsonProperty("DataCalculo")
    private LocalDateTime dataCalculo;

    @JsonProperty("DataCompetencia")
    private LocalDateTime dataCompetencia;

    @JsonProperty("DataVencimento")
    private LocalDateTime dataVencimento;

    @JsonProperty("Origem")
    private OrigemWebIssDTO origem;

    @JsonProperty("Tributo")
    private TributoWebIssDTO tributo;

    @JsonProperty("Valor")
    private BigDecimal valor = BigDecimal.ZERO;

    @JsonProperty("Detalhe")
    private DetalheDividaAbertoWebIssDTO detalhe;

    @JsonProperty("Observacao")
    private String observacao;

    /**
     * May be absent; both resolverNumeroParcela and the filter treat null as "no installment".
     */
    @JsonProperty("Parcela")
    private ParcelaRegimeEspecialWebIssDTO parcela;

    public DebitoDTO toDebitoDTO(final String cnpjCpf) {
        final DebitoDTO debito = new DebitoDTO();

        debito.setDescricaoGuia(Objects.nonNull(this.tributo) ? this.tributo.getDescricao() : null);

        debito.setValor(this.valor);

        debito.setDescricaoSituacao("Aberto/devedor em Regime Especial no Sistema de ISS");

        // A single quota and a missing installment both become 0, so the resulting DebitoDTO
        // cannot tell them apart.
        debito.setParcela(this.resolverNumeroParcela());

        debito.setVencimento(this.dataVencimento.toLocalDate());

        debito.setExercicio(this.dataCompetencia.getYear());

        debito.setValorJuros(this.detalhe.getValorJuros());

        debito.setValorCorrecao(this.detalhe.getValorAtualizacaoMonetaria());

        debito.setValorMulta(this.detalhe.getValorMulta());

        debito.setValorPrincipal(this.detalhe.getValorResidual());

        debito.setEmiteBloqueto(TRUE);

        debito.setDebitoWebIssFiltro(this.buildDebitoWebIssFiltro(cnpjCpf));

        return debito;
    }

    /**
     * No parcela gives 0. A true indicaCotaUnica gives 0. Otherwise the installment's numero is
     * widened to long, so numero must be non-null in that case. For example, numero 3 with
     * indicaCotaUnica false or null yields 3L.
     */
    private Long resolverNumeroParcela() {
        if (Objects.isNull(this.parcela)) {
            return 0L;
        }

        // Boolean.TRUE.equals treats a null flag as false instead of throwing on unboxing.
        return Boolean.TRUE.equals(this.parcela.getIndicaCotaUnica()) ? 0L : this.parcela.getNumero().longValue();
    }

    private DebitoWebIssFiltroDTO buildDebitoWebIssFiltro(final String cnpjCpf) {
        final DebitoWebIssFiltroDTO filtro = new DebitoWebIssFiltroDTO();

        filtro.setCnpjCpf(cnpjCpf);
        // The debt's Numero becomes idDebito, which identifies this debt in the filter.
        filtro.setIdDebito(this.numero);
        filtro.setTributo(Objects.nonNull(this.tributo) ? this.tributo.getNome() : null);
        filtro.setOrigemLancamento(Objects.nonNull(this.origem) ? this.origem.getNome() : null);
        filtro.setDataCompetencia(this.dataCompetencia);
        filtro.setSomenteVisualizacao(TRUE);
        // A missing parcela and a null flag both map to false, because map yields an empty
        // Optional when the getter returns null.
        filtro.setIndicaCotaUnica(Optional.ofNullable(this.parcela).map(ParcelaRegimeEspecialWebIssDTO::getIndicaCotaUnica).orElse(false));

        return filtro;
    }

}
