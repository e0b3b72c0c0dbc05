/*
 * Error half of a boleto emission reply. It reads either a single message or a list of error
 * entries and turns them into an error check and one text.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.bancodobrasil;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.Data;

import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

@Data
public class EmissaoBoletoBBResponseDTO {

    private String message;
    private List<QrCodePixBBErroDTO> erros;

    /**
     * StringUtils.isEmpty treats null and "" alike, so an empty message with no entries counts as
     * no error.
     */
    public boolean hasErro() {
        return !CollectionUtils.isEmpty(erros) || !StringUtils.isEmpty(message);
    }

    /**
     * Left out of JSON output so the derived text is not written as a field.
     */
    @JsonIgnore
    public String getErrosConcatenado() {
        String errosDesc = Optional.ofNullable(erros).orElse(new ArrayList<>()).stream()
                .map(QrCodePixBBErroDTO::getMensagem)
                .collect(Collectors.joining(","));
        // Any non-null message wins, even "", over the comma-joined list; with both absent the
        // result is "".
        return Optional.ofNullable(this.message).orElse(errosDesc);
    }
}
