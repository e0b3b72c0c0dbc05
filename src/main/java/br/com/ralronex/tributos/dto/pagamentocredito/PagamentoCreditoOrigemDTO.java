/*
 * Flattens a Pagamento into a plain record of its key, payment date, the boleto it settled, and
 * the taxpayer registration and name behind that boleto. The from method copies each value through
 * getter chains.
 */
package br.com.ralronex.tributos.dto.pagamentocredito;

import br.com.ralronex.tributos.domain.Pagamento;
import br.com.ralronex.tributos.domain.TipoCadastro;

import java.time.LocalDate;

import lombok.Data;

@Data
public class PagamentoCreditoOrigemDTO {
    private Long entidadePagamento;
    private Long exercicioPagamento;
    private Long pagamento;
    private LocalDate dataPagamento;
    private Long idBoleto;
    private Long entidadeBoleto;
    private Long exercicioBoleto;
    private Long boleto;
    private Long idCadastro;
    private TipoCadastro tipoCadastro;
    private Long cadastroGeral;
    private String nomeContribuinte;

    /**
     * Every chain is dereferenced without null checks. A Pagamento lacking its pagamentoBoleto,
     * boleto, cadastroGeral or pessoa makes this throw NullPointerException.
     */
    public static PagamentoCreditoOrigemDTO from(Pagamento pagamento) {
        final PagamentoCreditoOrigemDTO dto = new PagamentoCreditoOrigemDTO();
        // The three payment key values come from the composite id, which must be non-null.
        dto.setEntidadePagamento(pagamento.getId().getEntidade());
        dto.setExercicioPagamento(pagamento.getId().getExercicioPagamento());
        dto.setPagamento(pagamento.getId().getPagamento());
        dto.setDataPagamento(pagamento.getDataPagamento());
        dto.setIdBoleto(pagamento.getPagamentoBoleto().getBoleto().getId());
        dto.setEntidadeBoleto(pagamento.getPagamentoBoleto().getBoleto().getEntidade());
        dto.setExercicioBoleto(pagamento.getPagamentoBoleto().getBoleto().getExercicioBloqueto());
        dto.setBoleto(pagamento.getPagamentoBoleto().getBoleto().getBloqueto());
        // Registration id, type and number are read from the boleto's cadastroGeral, not from the
        // payment itself.
        dto.setIdCadastro(pagamento.getPagamentoBoleto().getBoleto().getCadastroGeral().getId());
        dto.setTipoCadastro(pagamento.getPagamentoBoleto().getBoleto().getCadastroGeral().getTipoCadastro());
        dto.setCadastroGeral(pagamento.getPagamentoBoleto().getBoleto().getCadastroGeral().getCadastroGeral());
        dto.setNomeContribuinte(pagamento.getPagamentoBoleto().getBoleto().getPessoa().getNome());
        return dto;
    }
}
