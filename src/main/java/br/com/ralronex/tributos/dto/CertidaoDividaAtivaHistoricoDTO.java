/*
 * Turns one CertidaoDividaAtivaHistorico record into a flat DTO through the static from factory.
 * The factory copies each scalar field across unchanged and replaces the four related objects
 * (current and previous person, current and previous legal basis) with just their name or title.
 * Each call builds a new DTO, but the field values are the same references the entity's getters
 * return.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.CertidaoDividaAtivaHistorico;
import br.com.ralronex.tributos.enums.CertidaoDividaAtivaHistoricoOperacaoEnum;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.Objects;

import lombok.Data;

/**
 * Lombok generates the getters and setters that from relies on, plus equals and hashCode over
 * every field below, not just id.
 */
@Data
public class CertidaoDividaAtivaHistoricoDTO {

	private Long id;
    private LocalDateTime data;
    private String nomeUsuario;
    private CertidaoDividaAtivaHistoricoOperacaoEnum operacao;
    private String observacaoCancelamento;
    private String nomePessoa;
    /**
     * Holds only the person's name, not the person object, and stays null when the entity has no
     * such person.
     */
    private String nomePessoaAnterior;
    private Long idDebito;
    private String tributo;
    private Long parcela;
    /**
     * Amounts come in Anterior/Atualizado pairs, each filled from the entity getter of the same
     * name; from never computes or compares them, so a null on the entity stays null here.
     */
    private BigDecimal valorAnterior;
    private BigDecimal valorAtualizado;
    private BigDecimal valorJurosAnterior;
    private BigDecimal valorJurosAtualizado;
    private BigDecimal valorMultaAnterior;
    private BigDecimal valorMultaAtualizado;
    private BigDecimal valorCorrecaoAnterior;
    private BigDecimal valorCorrecaoAtualizado;
    private String fundamentoLegalTitulo;
    private String fundamentoLegalTituloAnterior;

    /**
     * The argument must be non-null: the first getter call dereferences it and would throw
     * NullPointerException.
     */
    public static CertidaoDividaAtivaHistoricoDTO from(CertidaoDividaAtivaHistorico certidaoDividaAtivaHistorico){
        CertidaoDividaAtivaHistoricoDTO certidaoDividaAtivaHistoricoDTO = new CertidaoDividaAtivaHistoricoDTO();
        certidaoDividaAtivaHistoricoDTO.setId(certidaoDividaAtivaHistorico.getId());
        certidaoDividaAtivaHistoricoDTO.setData(certidaoDividaAtivaHistorico.getData());
        certidaoDividaAtivaHistoricoDTO.setNomeUsuario(certidaoDividaAtivaHistorico.getNomeUsuario());
        certidaoDividaAtivaHistoricoDTO.setOperacao(certidaoDividaAtivaHistorico.getOperacao());
        certidaoDividaAtivaHistoricoDTO.setObservacaoCancelamento(certidaoDividaAtivaHistorico.getObservacaoCancelamento());
        // Checking the related object before calling getNome turns a missing person into a null
        // name instead of an exception.
        certidaoDividaAtivaHistoricoDTO.setNomePessoa(Objects.isNull(certidaoDividaAtivaHistorico.getPessoa()) ? null : certidaoDividaAtivaHistorico.getPessoa().getNome());
        certidaoDividaAtivaHistoricoDTO.setNomePessoaAnterior(Objects.isNull(certidaoDividaAtivaHistorico.getPessoaAnterior()) ? null : certidaoDividaAtivaHistorico.getPessoaAnterior().getNome());
        certidaoDividaAtivaHistoricoDTO.setIdDebito(certidaoDividaAtivaHistorico.getIdDebito());
        certidaoDividaAtivaHistoricoDTO.setTributo(certidaoDividaAtivaHistorico.getTributo());
        certidaoDividaAtivaHistoricoDTO.setParcela(certidaoDividaAtivaHistorico.getParcela());
        certidaoDividaAtivaHistoricoDTO.setValorAnterior(certidaoDividaAtivaHistorico.getValorAnterior());
        certidaoDividaAtivaHistoricoDTO.setValorAtualizado(certidaoDividaAtivaHistorico.getValorAtualizado());
        certidaoDividaAtivaHistoricoDTO.setValorJurosAnterior(certidaoDividaAtivaHistorico.getValorJurosAnterior());
        certidaoDividaAtivaHistoricoDTO.setValorJurosAtualizado(certidaoDividaAtivaHistorico.getValorJurosAtualizado());
        certidaoDividaAtivaHistoricoDTO.setValorMultaAnterior(certidaoDividaAtivaHistorico.getValorMultaAnterior());
        certidaoDividaAtivaHistoricoDTO.setValorMultaAtualizado(certidaoDividaAtivaHistorico.getValorMultaAtualizado());
        certidaoDividaAtivaHistoricoDTO.setValorCorrecaoAnterior(certidaoDividaAtivaHistorico.getValorCorrecaoAnterior());
        certidaoDividaAtivaHistoricoDTO.setValorCorrecaoAtualizado(certidaoDividaAtivaHistorico.getValorCorrecaoAtualizado());
        // The DTO field names differ from the entity getters here (getFundamentoLegalCda feeds
        // fundamentoLegalTitulo), so a rename on one side won't show up in a search for the other.
        certidaoDividaAtivaHistoricoDTO.setFundamentoLegalTitulo(Objects.isNull(certidaoDividaAtivaHistorico.getFundamentoLegalCda()) ? null : certidaoDividaAtivaHistorico.getFundamentoLegalCda().getTitulo());
        certidaoDividaAtivaHistoricoDTO.setFundamentoLegalTituloAnterior(Objects.isNull(certidaoDividaAtivaHistorico.getFundamentoLegalCdaAnterior()) ? null : certidaoDividaAtivaHistorico.getFundamentoLegalCdaAnterior().getTitulo());
        return certidaoDividaAtivaHistoricoDTO;
    }
}
