/*
 * Holds a negativação response from Previnity as read by Jackson. The result arrives as text, and
 * the API setter stores both the raw text and the matching enum. getResultadoDescricao reads them
 * back and prefers the raw text when the enum is DESCONHECIDO.
 */
package br.com.ralronex.tributos.dto.integracaonegativacao.previnity;

import br.com.ralronex.tributos.enums.integracaonegativacao.Previnity.ResultadoIntegracaoPrevinity;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.datatype.jsr310.deser.LocalDateTimeDeserializer;

import java.time.LocalDateTime;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class NegativacaoResponsePrevinityDTO {
    String produtonome;
    String produtoreferencia;

    /**
     * Parsed with the pattern day/month/year then hours:minutes:seconds on a 24-hour clock.
     */
    @JsonFormat(pattern = "dd/MM/yyyy HH:mm:ss")
    @JsonDeserialize(using = LocalDateTimeDeserializer.class)
    private LocalDateTime data;
    private String protocolo;
    private ResultadoIntegracaoPrevinity resultado;
    private String resultadoOriginal;

    /**
     * Jackson sends the JSON "resultado" string here rather than to the enum setter, so the raw
     * value is kept next to the mapped enum.
     */
    @JsonProperty("resultado")
    public void setResultadoFromApi(String value) {
        this.resultadoOriginal = value;
        this.resultado = ResultadoIntegracaoPrevinity.fromDescricao(value);
    }

    public String getResultadoDescricao() {
        // For DESCONHECIDO the raw API text is returned, so a result with no enum entry still
        // shows what the API sent.
        if (ResultadoIntegracaoPrevinity.DESCONHECIDO.equals(resultado)) {
            return resultadoOriginal;
        }

        return resultado.getDescricao();
    }
}
