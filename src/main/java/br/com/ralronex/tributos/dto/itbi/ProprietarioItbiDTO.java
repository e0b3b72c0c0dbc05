package br.com.ralronex.tributos.dto.itbi;

import br.com.ralronex.tributos.dto.PessoaDTO;

import java.math.BigDecimal;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A party of an ITBI transfer (buyer, seller, consenting party or new owner): the person, the link type (TipoVinculo
 * code), whether principal, and the ownership and sale percentages.
 */
@Data
@NoArgsConstructor
public class ProprietarioItbiDTO {

    private Long pessoa;

    private String cnpjCpf;

    /**
     * TipoPessoa value: "F" or "J".
     */
    private String tipoPessoa;

    private String nome;

    private String nomeFantasia;

    private String logradouro;

    private String numero;

    private String complemento;

    private String bairro;

    private String cidade;

    private String uf;

    private String cep;

    private String email;

    private String celular;

    /**
     * TipoVinculo code.
     */
    private Long vinculo;

    private Boolean principal = Boolean.FALSE;

    private BigDecimal percentual = BigDecimal.ZERO;

    private BigDecimal percentualVenda = BigDecimal.ZERO;

    /**
     * The person data of this party, to register the person when it does not exist yet.
     */
    public PessoaDTO toPessoaDTO() {
        return PessoaDTO.builder()
                .pessoa(pessoa)
                .cnpjCpf(cnpjCpf)
                .tipoPessoa(tipoPessoa)
                .nome(nome)
                .nomeFantasia(nomeFantasia)
                .logradouro(logradouro)
                .numero(numero)
                .complemento(complemento)
                .bairro(bairro)
                .cidade(cidade)
                .uf(uf)
                .cep(cep)
                .email(email)
                .celular(celular)
                .build();
    }

}
