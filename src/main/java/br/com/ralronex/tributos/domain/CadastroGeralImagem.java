/*
 * JPA entity on TRIBCADASTROGERALIMAGEM holding the metadata of a file attached to a
 * CadastroGeral: content type, original name, type, inclusion date, validity and the uploading
 * user. It keeps no file bytes. from() builds a row from a multipart upload and its owner, copying
 * the owner's Pessoa and id into separate fields. Fields such as geraPortalTransparencia,
 * tipoDocumento and dataValidade are left null by from() and must be set afterwards.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.springframework.web.multipart.MultipartFile;

@Setter
@Table(name = "TRIBCADASTROGERALIMAGEM")
@Getter
@ToString
@Entity
@EqualsAndHashCode(of = "id")
@NoArgsConstructor
public class CadastroGeralImagem implements EloEntity<Long>, Serializable {

    /**
     * from() sets this from its id argument.
     */
    @Id
    @Column(name = "idcadastrogeralimagem")
    @EloSequence
    private Long id;

    /**
     * Plain numeric column, kept apart from the tipoArquivo relation, which joins on idtipoimagem.
     */
    @Column(name = "idcgtipoimagem")
    private Long cgTipoImagem;

    /**
     * The owner is joined on its two-column key and left out of JSON.
     */
    @JoinColumns(value = {
        @JoinColumn(name = "tipoCadastro", referencedColumnName = "tipoCadastro"),
        @JoinColumn(name = "cadastroGeral", referencedColumnName = "cadastroGeral")
    })
    @ManyToOne(fetch = FetchType.LAZY)
    @JsonIgnore
    @MetaModelIgnore
    private CadastroGeral cadastroGeral;

    @JsonIgnore
    @ManyToOne
    @MetaModelIgnore
    private Pessoa pessoa;

    private String mimeType;

    private LocalDate dataInclusao;

    @ManyToOne
    @JoinColumn(name = "idtipoimagem", referencedColumnName = "idtipoimagem")
    private TipoCadastroGeralImagem tipoArquivo;

    private String descricao;

    /**
     * The converter stores this Boolean as a string column.
     */
    @Convert(converter = BooleanToStringConverter.class)
    private Boolean geraPortalTransparencia;

    private String tipoDocumento;

    private String numeroDocumento;

    private LocalDate dataValidade;

    private String usuario;

    private Long idCadastroGeral;

    /**
     * Dereferences both file and cadastroGeral, so a null value for either throws
     * NullPointerException.
     */
    public static CadastroGeralImagem from(
        MultipartFile file,
        TipoCadastroGeralImagem tipoArquivo,
        CadastroGeral cadastroGeral,
        String usuario,
        Long id
    ) {
        CadastroGeralImagem cadastroGeralImagem = new CadastroGeralImagem();
        cadastroGeralImagem.setTipoArquivo(tipoArquivo);
        cadastroGeralImagem.setMimeType(file.getContentType());
        cadastroGeralImagem.setDescricao(file.getOriginalFilename());
        // The inclusion date is today's date in the JVM's default time zone.
        cadastroGeralImagem.setDataInclusao(LocalDate.now());
        cadastroGeralImagem.setUsuario(usuario);
        cadastroGeralImagem.setId(id);

        cadastroGeralImagem.setCadastroGeral(cadastroGeral);
        // The Pessoa and id are copied once, so a later change to the owner does not update them
        // here.
        cadastroGeralImagem.setPessoa(cadastroGeral.getPessoa());
        cadastroGeralImagem.setIdCadastroGeral(cadastroGeral.getId());

        return cadastroGeralImagem;
    }
}
