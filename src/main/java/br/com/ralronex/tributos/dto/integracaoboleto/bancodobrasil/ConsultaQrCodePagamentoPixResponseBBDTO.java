/*
 * Holds a bank's Pix QR-code payment query response, error fields included, and maps it into the
 * generic ConsultaPixResponseDTO. toConsultaPixE2EResponseDTO reads only the payment fields, while
 * hasErro and getErrosConcatenado read only message and erros. Both of those are marked
 * JsonIgnore, so they are not written out as JSON properties.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.bancodobrasil;

import br.com.ralronex.core.enumerable.common.SimNao;
import br.com.ralronex.tributos.dto.integracaoboleto.ConsultaPixResponseDTO;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.apache.commons.lang3.StringUtils;
import org.springframework.util.CollectionUtils;

@Getter
@Setter
@ToString
@EqualsAndHashCode
@NoArgsConstructor
public class ConsultaQrCodePagamentoPixResponseBBDTO {

    /**
     * Only an estadoSolicitacao exactly equal to this value marks the payment as paid. Any other
     * state, including null, maps to not paid.
     */
    private static String SITUACAO_PAGO = "CONCLUIDA";

    private String codigoGuiaRecebimento;
    private String emailDevedor;
    private Long codigoPaisTelefoneDevedor;
    private Long dddTelefoneDevedor;
    private String numeroTelefoneDevedor;
    private String timestampCriacaoSolicitacao;
    private Long quantidadeSegundoExpiracao;
    private String estadoSolicitacao;
    private Long numeroVersaoSolicitacaoPagamento;
    private String linkQrCode;
    private String qrCode;
    private String cpfDevedor;
    private String cnpjDevedor;
    private String nomeDevedor;
    private BigDecimal valorOriginalSolicitacao;
    private String codigoSolicitacaoBancoCentralBrasil;
    private String descricaoSolicitacaoPagamento;
    private List<InformacaoAdicional> listaInformacaoAdicional;
    private String codigoIdentificadorPagamento;
    private BigDecimal valorPagamento;
    private String timestampPagamento;
    private String cpfPagador;
    private String cnpjPagador;
    private String nomeClientePagador;
    private String textoInformativoPagador;

    //Erro
    private String message;
    private List<QrCodePixBBErroDTO> erros;

    public ConsultaPixResponseDTO toConsultaPixE2EResponseDTO() {
        ConsultaPixResponseDTO dto = new ConsultaPixResponseDTO();
        dto.setValorPagamento(this.valorPagamento);
        dto.setChaveRecebedor(this.codigoSolicitacaoBancoCentralBrasil);
        dto.setInfoLivrePagador(this.textoInformativoPagador);
        dto.setCodigoBarrasBoleto(this.codigoGuiaRecebimento);
        dto.setPago(SimNao.fromBoolean(SITUACAO_PAGO.equals(this.estadoSolicitacao)));
        // Prefers cpfPagador and falls back to cnpjPagador, treating "0" as absent. For example,
        // cpf "0" with cnpj "123" gives "123", and when both are null or "0" the result is null.
        dto.setCpfCnpjPagador(Optional.ofNullable(this.cpfPagador).filter(
                cpf -> !cpf.equals("0")).or(
                        () -> Optional.ofNullable(this.cnpjPagador).filter(cnpj -> !cnpj.equals("0"))
        ).orElse(null));
        // A null or empty timestamp gives null. Otherwise the text is parsed as an ISO date-time,
        // and any offset in it is dropped rather than applied. A string that does not fit this
        // format throws instead of giving null.
        dto.setDataHoraPagamento(Optional.ofNullable(this.timestampPagamento).filter(
                StringUtils::isNotEmpty).map(data -> LocalDateTime.parse(data, DateTimeFormatter.ISO_DATE_TIME)).orElse(null)
        );
        return dto;
    }

    @JsonIgnore
    public boolean hasErro(){
        // Either source counts as an error: a non-empty erros list or a non-empty message.
        return !CollectionUtils.isEmpty(erros) || !StringUtils.isEmpty(message);
    }

    @JsonIgnore
    public String getErrosConcatenado(){
        // A non-null message wins, even when it is empty, and erros is then ignored. Otherwise the
        // error messages are joined with commas, for example "a,b", and a null erros gives "".
        return Optional.ofNullable(message)
                .orElseGet(() -> Optional.ofNullable(erros)
                        .orElse(new ArrayList<>())
                        .stream()
                        .map(QrCodePixBBErroDTO::getMensagem)
                        .collect(Collectors.joining(",")));
    }

    @Getter
    @Setter
    @NoArgsConstructor
    private static class InformacaoAdicional {
        private String codigoInformacaoAdicional;
        private String textoInformacaoAdicional;
    }

}
