/*
 * Builds the remessa XML document from a file name, a list of comarcas and an emission date, and
 * derives the total record count from the comarca headers.
 */
package br.com.ralronex.tributos.dto.integracaoprotestocra;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@XmlRootElement(name = "remessa")
@XmlAccessorType(XmlAccessType.FIELD)
public class CraRemessaDTO {

    @XmlElement(name = "nome_arquivo")
    private String nomeArquivo;

    @XmlElement(name = "comarca")
    private List<CraComarcaDTO> comarcas;

    /**
     * It has no annotation, but under field access JAXB still binds it as an element named
     * dataEmissao.
     */
    private String dataEmissao;

    /**
     * Sums each comarca header's transaction count starting from 0, so headers with 3 and 5 give
     * 8. An empty list gives 0, while a null list, header or count throws NullPointerException.
     */
    public Long getTotalRegistros() {
        return comarcas.stream()
                .map(CraComarcaDTO::getHeader)
                .map(CraComarcaHeaderDTO::getQtdeRegistrosTransacao)
                .reduce(0L, Long::sum);
    }
}
