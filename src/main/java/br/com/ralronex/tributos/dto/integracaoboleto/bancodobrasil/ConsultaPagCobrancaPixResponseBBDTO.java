/*
 * Turns a payment lookup response into the generic ConsultaPixResponseDTO for a found, paid
 * payment, and reports whether the response carried errors. The error fields are meant to be
 * checked with hasErro before converting.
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

import lombok.Data;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.springframework.util.CollectionUtils;

@NoArgsConstructor
@Data
public class ConsultaPagCobrancaPixResponseBBDTO {
    private String endToEndId;
    private String txid;
    private BigDecimal valor;
    private String horario;
    private PagadorPixDTO pagador;
    private String codigoErroPagamento;
    private String textoErro;

    /**
     * The error side of the response: a non-empty message or a non-empty erros list makes hasErro
     * return true.
     */
    private String message;
    private List<QrCodePixBBErroDTO> erros;

    /**
     * Requires horario to be set and pagador to be non-null, or the parse and getters throw.
     */
    public ConsultaPixResponseDTO toConsultaPixResponseDTO() {
        ConsultaPixResponseDTO dto = new ConsultaPixResponseDTO();

        dto.setTxid(txid);
        dto.setChaveRecebedor(endToEndId);
        dto.setValorPagamento(valor);
        // ISO_DATE_TIME also accepts an offset or zone such as +03:00, but LocalDateTime keeps
        // only the local date and time.
        dto.setDataHoraPagamento(LocalDateTime.parse(horario, DateTimeFormatter.ISO_DATE_TIME));
        dto.setCpfCnpjPagador(pagador.getCpfCnpj());
        dto.setInfoLivrePagador(pagador.getNome());
        dto.setPago(SimNao.SIM.getSigla());
        dto.setPagamentoEncontrado(SimNao.SIM.getSigla());

        return dto;
    }

    @JsonIgnore
    public boolean hasErro() {
        return !CollectionUtils.isEmpty(erros) || !StringUtils.isEmpty(message);
    }

    @JsonIgnore
    public String getErrosConcatenado() {
        // A non-null message wins even if empty; otherwise erros messages are comma-joined, giving
        // an empty string when erros is null.
        return Optional.ofNullable(message)
            .orElseGet(() -> Optional.ofNullable(erros)
                .orElse(new ArrayList<>())
                .stream()
                .map(QrCodePixBBErroDTO::getMensagem)
                .collect(Collectors.joining(",")));
    }

}
