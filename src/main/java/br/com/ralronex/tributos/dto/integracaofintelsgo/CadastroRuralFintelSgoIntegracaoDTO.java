/*
 * Carries a rural property registration record with its registration identifiers, owner and
 * taxpayer data, areas, values, land-registry references, location and a nested list of owners, as
 * a serializable object for an integration exchange.
 */
package br.com.ralronex.tributos.dto.integracaofintelsgo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;

import lombok.Data;

/**
 * Lombok generates getters, setters, equals, hashCode and toString over every field below, so
 * adding a field changes equality and the printed form.
 */
@Data
public class CadastroRuralFintelSgoIntegracaoDTO implements Serializable {

    private Long tipoCadastro;
    private Long cadastroGeral;
    private String exclusaoLogica;
    private LocalDate dataInclusao;
    private LocalDate dataAlteracao;
    private String cidadeDescr;
    private Long Pessoa;
    private String proprietario;
    private String tipoPessoa;
    private String cnpjCpf;
    private String usuario;
    private String numeroImovelReceita;
    private String codigoIncra;
    private String nome;
    private BigDecimal areaTotal;
    private BigDecimal areaArrendada;
    private BigDecimal areaCultivo;
    private BigDecimal areaPasto;
    private BigDecimal valorTerreno;
    private BigDecimal qtdeAlqueires;
    private String lote;
    private String matricula;
    private Long oficio;
    private Long origemInscricao;
    private Long detencao;
    private String resideImovel;
    private LocalDate dataAquisicao;
    private String distrito;
    private String setor;
    private String setorDescr;
    private String endereco;
    private String complemento;
    private Long cep;
    

    /**
     * Nested owner records for this property; the generated equals compares this list element by
     * element.
     */
    private List<ProprietarioRuralFintelSgoIntegracaoDTO> proprietarioRural;
}
