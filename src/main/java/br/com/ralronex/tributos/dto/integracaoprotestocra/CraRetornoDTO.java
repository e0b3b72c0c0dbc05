/*
 * Root of a retorno XML document, holding the file name and the comarca entries it lists.
 */
package br.com.ralronex.tributos.dto.integracaoprotestocra;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

@Data
@XmlRootElement(name = "retorno")
@XmlAccessorType(XmlAccessType.FIELD)
public class CraRetornoDTO {

    @XmlElement(name = "nome_arquivo")
    private String nomeArquivo;

    /**
     * No wrapper element here: each comarca sits directly under retorno and becomes one list item.
     */
    @XmlElement(name = "comarca")
    private List<CraComarcaConfirmacaoRetornoDTO> comarcas;

}
