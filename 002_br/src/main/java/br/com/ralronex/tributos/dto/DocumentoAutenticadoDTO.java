/*
 * Builds one flat document record from either of two sources, a stored document projection or a
 * payment slip (Bloqueto), through two static factory methods. Each factory creates an empty
 * instance and copies only non-null source values, so absent values keep the field defaults. The
 * projection path fills the requester-purpose and registry fields, while the slip path fills the
 * barcode and amount fields. Lombok @Data supplies the accessors, equals, hashCode and toString.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.core.enumerable.common.TipoPessoa;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.repository.projections.DocumentoProjection;
import lombok.Data;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Objects;
import java.util.Optional;

@Data
public class DocumentoAutenticadoDTO {

    /**
     * Type code stamped on every record built from a slip, so consumers can tell slips apart from
     * projection-backed documents.
     */
    private static final Long TIPODOCUMENTO_BLOQUETO = 100L;

    private Long exercicio;

    private String descricao;

    private String documento;

    private Long tipoDocumento;

    private String cnpjCpf;

    private LocalDate dataEmissao;

    private LocalDate dataValidade;

    private String finalidade;

    private String outraFinalidade;

    private CadastroGeral cadastroGeral;

    private String requerente;

    private String cpfRequerente;

    private TipoPessoa tipoPessoaRequerente;

    private String subTipo;

    private Boolean impressaoWeb;

    private String codigoBarras;

    /**
     * Defaults to zero so records built from a projection, which never set an amount, still report
     * a numeric value.
     */
    private BigDecimal valorBloqueto = BigDecimal.ZERO;

    /**
     * Copies each non-null projection value onto a fresh instance; null source values are skipped
     * rather than written, leaving the field null.
     */
    public static DocumentoAutenticadoDTO from(final DocumentoProjection documentoProjection) {
        final DocumentoAutenticadoDTO documentoAutenticado = new DocumentoAutenticadoDTO();
        Optional.ofNullable(documentoProjection.getExercicio()).ifPresent(documentoAutenticado::setExercicio);
        Optional.ofNullable(documentoProjection.getDescricao()).ifPresent(documentoAutenticado::setDescricao);
        Optional.ofNullable(documentoProjection.getTipoDocumento()).ifPresent(documentoAutenticado::setTipoDocumento);
        // The projection's document number is numeric but the field is text, so it goes through
        // longValue() and Long.toString, e.g. 12345 becomes "12345".
        if (Optional.ofNullable(documentoProjection.getDocumento()).isPresent()) {
            documentoAutenticado.setDocumento(Long.toString(documentoProjection.getDocumento().longValue()));
        }
        Optional.ofNullable(documentoProjection.getCnpjCpf()).ifPresent(documentoAutenticado::setCnpjCpf);
        Optional.ofNullable(documentoProjection.getDataEmissao()).ifPresent(documentoAutenticado::setDataEmissao);
        Optional.ofNullable(documentoProjection.getDataValidade()).ifPresent(documentoAutenticado::setDataValidade);
        Optional.ofNullable(documentoProjection.getFinalidade()).ifPresent(documentoAutenticado::setFinalidade);
        Optional.ofNullable(documentoProjection.getOutraFinalidade()).ifPresent(documentoAutenticado::setOutraFinalidade);
        Optional.ofNullable(documentoProjection.getRequerente()).ifPresent(documentoAutenticado::setRequerente);
        Optional.ofNullable(documentoProjection.getCpfRequerente()).ifPresent(documentoAutenticado::setCpfRequerente);
        Optional.ofNullable(documentoProjection.getSubTipo()).ifPresent(documentoAutenticado::setSubTipo);
        Optional.ofNullable(documentoProjection.getImpressaoWeb()).ifPresent(documentoAutenticado::setImpressaoWeb);
        Optional.ofNullable(documentoProjection.getCadastroGeral()).ifPresent(documentoAutenticado::setCadastroGeral);
        Optional.ofNullable(documentoProjection.getTipoPessoaRequerente()).ifPresent(documentoAutenticado::setTipoPessoaRequerente);
        return documentoAutenticado;
    }

    public static DocumentoAutenticadoDTO from(final Bloqueto bloqueto) {
        final DocumentoAutenticadoDTO documentoAutenticado = new DocumentoAutenticadoDTO();
        // The slip's exercise year fills the same field that projections use for theirs.
        Optional.ofNullable(bloqueto.getExercicioBloqueto()).ifPresent(documentoAutenticado::setExercicio);
        documentoAutenticado.setTipoDocumento(TIPODOCUMENTO_BLOQUETO);
        documentoAutenticado.setDescricao("BLOQUETO");
        // The slip's nossoNumero is already text and becomes the document identifier as is.
        Optional.ofNullable(bloqueto.getNossoNumero()).ifPresent(documentoAutenticado::setDocumento);
        // Person is optional; without it both requester fields stay null.
        if (Objects.nonNull(bloqueto.getPessoa())) {
            Optional.ofNullable(bloqueto.getPessoa().getNome()).ifPresent(documentoAutenticado::setRequerente);
            // The person's tax id lands in cpfRequerente, not cnpjCpf, so cnpjCpf stays null for
            // slips.
            Optional.ofNullable(bloqueto.getPessoa().getCnpjCpf()).ifPresent(documentoAutenticado::setCpfRequerente);
        }
        Optional.ofNullable(bloqueto.getDataEmissao()).ifPresent(documentoAutenticado::setDataEmissao);
        // The slip's due date is exposed as the document's validity date.
        Optional.ofNullable(bloqueto.getDataVencimento()).ifPresent(documentoAutenticado::setDataValidade);
        Optional.ofNullable(bloqueto.getCodigoBarras()).ifPresent(documentoAutenticado::setCodigoBarras);
        // Unlike the other fields this is copied without a null check, so a null slip amount
        // replaces the zero default with null.
        documentoAutenticado.setValorBloqueto(bloqueto.getValorBloqueto());
        return documentoAutenticado;
    }
}
