/*
 * Flattens a CertidaoDividaAtivaDebitoHonorario entity, together with its linked document and
 * debt, into one Lombok data object with a builder, accessors, equals, hashCode and toString. The
 * static from method reads the entity and copies each value into the builder.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.CertidaoDividaAtivaDebitoHonorario;

import java.math.BigDecimal;

import lombok.Builder;
import lombok.Data;

@Builder
@Data
public class CertidaoDividaAtivaDebitoHonorarioDTO {

    /**
     * Own id and sequence of the honorario record, copied unchanged.
     */
    private Long id;
    private Long sequencia;
    /**
     * Document key fields, all read from getDocumento(); numeroDocumento comes from the document's
     * getDocumento().
     */
    private Long entidadeDocumento;
    private Long exercicioDocumento;
    private Long tipoDocumento;
    private Long numeroDocumento;

    /**
     * Debt fields, all read from getDebito() of the entity.
     */
    private Long entidadeDebito;
    private Long tipoCadastroDebito;
    /**
     * Read one level deeper, through the debt's getCadastroGeral().
     */
    private Long cadastroGeralDebito;
    private Long exercicioDebito;
    private Long guiaRecolhimentoDebito;
    private Long subdividaDebito;
    private Long idDebito;
    /**
     * These three flags come from the debt's hasParcelasPagas, hasParcelasCanceladas and
     * hasParcelasAbertas. They are evaluated once inside from, so later changes to the debt's
     * parcels are not reflected here.
     */
    private Boolean hasDebitoParcelaPago;
    private Boolean hasDebitoParcelaCancelado;
    private Boolean hasDebitoParcelaAberta;
    /**
     * Taken from the debt's getValorTotalDebito().
     */
    private BigDecimal valorDebito;

    /**
     * The argument, its getDocumento(), its getDebito() and the debt's getCadastroGeral() must all
     * be non-null, otherwise a NullPointerException is thrown.
     */
    public static CertidaoDividaAtivaDebitoHonorarioDTO from(CertidaoDividaAtivaDebitoHonorario certidaoDividaAtivaDebitoHonorario){
        return CertidaoDividaAtivaDebitoHonorarioDTO.builder()
                .id(certidaoDividaAtivaDebitoHonorario.getId())
                .sequencia(certidaoDividaAtivaDebitoHonorario.getSequencia())
                .entidadeDocumento(certidaoDividaAtivaDebitoHonorario.getDocumento().getEntidade())
                .exercicioDocumento(certidaoDividaAtivaDebitoHonorario.getDocumento().getExercicio())
                .tipoDocumento(certidaoDividaAtivaDebitoHonorario.getDocumento().getTipoDocumento())
                .numeroDocumento(certidaoDividaAtivaDebitoHonorario.getDocumento().getDocumento())
                .entidadeDebito(certidaoDividaAtivaDebitoHonorario.getDebito().getEntidade())
                .tipoCadastroDebito(certidaoDividaAtivaDebitoHonorario.getDebito().getTipoCadastro())
                .cadastroGeralDebito(certidaoDividaAtivaDebitoHonorario.getDebito().getCadastroGeral().getCadastroGeral())
                .exercicioDebito(certidaoDividaAtivaDebitoHonorario.getDebito().getExercicio())
                .guiaRecolhimentoDebito(certidaoDividaAtivaDebitoHonorario.getDebito().getGuiaRecolhimento())
                .subdividaDebito(certidaoDividaAtivaDebitoHonorario.getDebito().getSubDivida())
                .idDebito(certidaoDividaAtivaDebitoHonorario.getDebito().getId())
                .hasDebitoParcelaPago(certidaoDividaAtivaDebitoHonorario.getDebito().hasParcelasPagas())
                .hasDebitoParcelaCancelado(certidaoDividaAtivaDebitoHonorario.getDebito().hasParcelasCanceladas())
                .hasDebitoParcelaAberta(certidaoDividaAtivaDebitoHonorario.getDebito().hasParcelasAbertas())
                .valorDebito(certidaoDividaAtivaDebitoHonorario.getDebito().getValorTotalDebito())
                .build();
    }
}
