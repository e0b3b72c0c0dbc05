/*
 * Holds an error reply from the payment service, which may be a single message, a list of error
 * entries, or both, and reduces it to one text for display.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.bancodobrasil.bbpay;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

@Data
@NoArgsConstructor
public class PagamentoBBPayErrorResponseDTO {

	private String message;
	private List<PagamentoErrorBBPayDTO> erros;
	
    /**
     * True when the list has entries or the message is non-empty; a message of only spaces still
     * counts as an error.
     */
    public boolean hasErro() {
        return !CollectionUtils.isEmpty(erros) || !StringUtils.isEmpty(message);
    }

    @JsonIgnore
    public String getErrosConcatenado() {

        String errosDesc = Optional.ofNullable(erros)
                .orElse(new ArrayList<>())
                .stream()
                .map(PagamentoErrorBBPayDTO::getMensagem)
                .collect(Collectors.joining(","));

        // A non-null message wins even when empty, so entries are joined only when message is
        // null; entries "A" and "B" give "A,B".
        return Optional.ofNullable(message).orElse(errosDesc); 
    }

}
