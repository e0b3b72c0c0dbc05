/*
 * One title in a consulta reply: JAXB maps snake_case elements such as nosso_numero onto camelCase
 * fields, nests the devedores, cartorio and retorno objects, and reads amounts as BigDecimal.
 */
package br.com.ralronex.tributos.dto.integracaoprotestocra;

import java.math.BigDecimal;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

@Data
@XmlRootElement(name = "titulo")
@XmlAccessorType(XmlAccessType.FIELD)
public class CraRetornoConsultaTituloDTO {

    /**
     * Dates stay raw strings, so any parsing or format check falls to callers.
     */
    @XmlElement(name = "data_consulta")
    private String dataConsulta;

    @XmlElement(name = "nosso_numero")
    private String nossoNumero;

    @XmlElement(name = "numero_titulo")
    private String numeroTitulo;

    @XmlElement(name = "situacao")
    private String situacao;

    private String protocolo;

    @XmlElement(name = "data_protocolo")
    private String dataProtocolo;

    /**
     * Debtors come as a devedores wrapper with repeated devedor children.
     */
    @XmlElementWrapper
    @XmlElement(name = "devedor")
    private List<CraRetornoConsultaDevedorDTO> devedores;

    private CraRetornoConsultaCartorioDTO cartorio;

    private CraRetornoConsultaRetornoDTO retorno;

    /**
     * BigDecimal keeps amounts such as 150.75 exact, unlike double.
     */
    @XmlElement(name = "valor")
    private BigDecimal valor;

    @XmlElement(name = "saldo")
    private BigDecimal saldo;

}
