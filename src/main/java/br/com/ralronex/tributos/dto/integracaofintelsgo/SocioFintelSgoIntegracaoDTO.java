/*
 * Holds one partner record's registration, link, share, address, contact and document data for the
 * integration. Lombok's @Data generates the accessors, equals, hashCode and toString from these
 * fields, and getId derives a text key from three of them.
 */
package br.com.ralronex.tributos.dto.integracaofintelsgo;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Data;

@Data
public class SocioFintelSgoIntegracaoDTO implements Serializable {
    private Long tipoCadastro;            
    private Long cadastroGeral;                    
    private String nome;                   
    private Long vinculo;                 
    private String principal;              
    private String descVinculo;            
    private BigDecimal percentual;         
    private String sigla;                 
    private String logradouro;            
    private String numero;                
    private String bairro;                
    private String cidade;                
    private String uf;                    
    private String cnpjCpf;                
    private String rg;                    
    private String orgaoEmissor;           
    private String telefoneResidencial;   
    private String telefoneComercial;      
    private String telefoneCelular;        
    private String email;                  
    private String tipoPessoa;             
    private String complementoEndereco;    
    private Long cep;                      
    private Long pessoa; 

    // Composite key: tipoCadastro-cadastroGeral-pessoa
    public String getId() {
        // The %s format turns each Long into its decimal text and a null into "null", so
        // tipoCadastro 1, cadastroGeral 25 and pessoa null give "1-25-null".
        return String.format("%s-%s-%s", tipoCadastro, cadastroGeral, pessoa);
    }
}
