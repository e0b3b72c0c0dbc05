package br.com.ralronex.tributos.dto.integracaowebiss;

import br.com.ralronex.tributos.domain.TipoCertidaoDebitos;

import java.util.Arrays;
import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Answer of the WebISS debt-situation query: the taxpayer's debt situation as text ("OK", "Vencido" or
 * "a Vencer"), which maps onto the certificate type.
 */
@Data
@NoArgsConstructor
@XmlRootElement(name = "ConsultaSituacao")
@XmlAccessorType(XmlAccessType.FIELD)
public class WebIssResponseDTO {

    @XmlElement(name = "Situacao")
    private String situacao;

    /**
     * The certificate type whose debt situation matches the answer (case-insensitive), or null.
     */
    public TipoCertidaoDebitos getTipoCertidaoDebitos() {
        if (Objects.isNull(situacao)) {
            return null;
        }
        return Arrays.stream(TipoCertidaoDebitos.values())
                .filter(tipo -> tipo.getSituacaoDebito().equalsIgnoreCase(situacao.trim()))
                .findFirst()
                .orElse(null);
    }

}
