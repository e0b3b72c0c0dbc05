/*
 * Flat address-and-owner record for a cadastro, with Lombok getters and setters for each field
 * plus one derived label for the cadastro type.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.core.enumerable.common.TipoPessoa;
import br.com.ralronex.tributos.domain.TipoCadastro;

import java.math.BigDecimal;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class EnderecoCadastroGeralDTO {
    private Long idCadastro;
    
    /**
     * Numeric cadastro type code, turned into a readable label by getTipoCadastroDescricao through
     * TipoCadastro.fromValue.
     */
    private Long tipoCadastro;
    
    private Long cadastroGeral;
    
    private Long cep;
    
    private String numero;
    
    private String cidade;
    
    private String unidadeFederacao;
    
    private String quadra;
    
    private String lote;
    
    private String bairro;
    
    private String setor;
    
    private String enderecoCompleto;
    
    private Boolean vencido;
    
    private String tipoLogradouro;
    
    private String logradouro;
    
    private String pessoaNome;
    
    private String cnpjCpf;
    
    private Long codigoPessoa;
    
    private TipoPessoa tipoPessoa; 
    
    private String pessoaNomeResponsavel;
    
    private String cnpjCpfResponsavel;

    private Long codigoPessoaResponsavel;

    private TipoPessoa tipoPessoaResponsavel;

    private String quadraFiscalizacao;

    private String loteFiscalizacao;

    private String tipoImovel;

    private String tipoLote;

    private String complemento;

    private String complementoLote;

    private String situacao;

    private String situacaoAtual;

    private String rg;

    private String nomePropriedade;

    private String distrito;

    private String distritoDescricao;

    private String setorDescricao;

    private String quadricula;

    private String unidade;

    private BigDecimal areaTotalConstruida;

    private BigDecimal areaLote;
    
    /**
     * Computed on every call rather than stored, so there is no matching field or setter and the
     * label always follows the current tipoCadastro value.
     */
    public String getTipoCadastroDescricao() {
      TipoCadastro tipoCadastroFound = TipoCadastro.fromValue(tipoCadastro);
      // When fromValue finds no matching type, the label is an empty string instead of null, so
      // callers can display the result without a null check.
      if (tipoCadastroFound == null)
	return "";
      
      return tipoCadastroFound.getDescricao();
    }
}
