/*
 * Carries one tax debit into carnê generation: from flattens a Debito entity, with its nested
 * cadastro and dívida, into plain fields, payment-method groups are appended afterwards, and
 * toEntity builds a Carne keyed by entidade and exercício.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.Carne;
import br.com.ralronex.tributos.domain.CarneId;
import br.com.ralronex.tributos.domain.Debito;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class DebitoCarneDTO {
    
    private Long entidade;
    private Long exercicio;
    private Long tipoCadastro;
    private Long cadastroGeral;
    private Long divida;
    private Long subDivida;
    private Long idDebito;
    private BigDecimal valorTotal;
    private String descricaoDivida;
    private Long codigoModeloBloquetoSemRegistro;
    /**
     * These defaults stay in place when from is used, since from sets neither flag, nor
     * codigoModeloBloquetoSemRegistro, nor formasPagamento.
     */
    private Boolean recalculo = Boolean.FALSE;
    private Boolean registraBoleto = Boolean.TRUE;
    /**
     * Package-private, yet Lombok still generates its accessors; it starts empty, so
     * addFormaPagamento can append without a null check.
     */
    List<DebitoAgrupadoPorFormaPagamentoDTO> formasPagamento = new ArrayList<>();

    /**
     * Copies only the key pair and the two cadastro fields, so dívida, valor and the payment
     * groups are not carried onto the Carne.
     */
    public Carne toEntity(){
        CarneId id = new CarneId();
        id.setEntidade(this.getEntidade());
        id.setExercicio(this.getExercicio());
        Carne entity = new Carne();
        entity.setId(id);
        entity.setTipoCadastro(this.getTipoCadastro());
        entity.setCadastroGeral(this.getCadastroGeral());
        
        return entity;
    }

    public static DebitoCarneDTO from(Debito debito){
        var debitoCarneDTO = new DebitoCarneDTO();
        debitoCarneDTO.setEntidade(debito.getEntidade());
        debitoCarneDTO.setExercicio(debito.getExercicio());
        debitoCarneDTO.setTipoCadastro(debito.getTipoCadastro());
        // Dereferences the nested cadastro and dívida objects, so a Debito lacking either throws
        // NullPointerException here.
        debitoCarneDTO.setCadastroGeral(debito.getCadastroGeral().getCadastroGeral());
        debitoCarneDTO.setDivida(debito.getDivida().getDivida());
        debitoCarneDTO.setSubDivida(debito.getSubDivida());
        debitoCarneDTO.setIdDebito(debito.getId());
        debitoCarneDTO.setValorTotal(debito.getValorTotalDebito());
        debitoCarneDTO.setDescricaoDivida(debito.getDivida().getDescricao());
        
        return debitoCarneDTO;
    }

    public void addFormaPagamento(DebitoAgrupadoPorFormaPagamentoDTO debitoAgrupadoPorFormaPagamentoDTO){
        this.formasPagamento.add(debitoAgrupadoPorFormaPagamentoDTO);
    }

}
