/*
 * Maps one protest remittance row of table TRIBPROTESTOREMESSA through JPA. Each row holds an
 * entity, an exercicio and a remittance number, plus two parallel groups of file data prefixed
 * arqenv and arqrec, each with a date, user, file bytes, UUID and file name. It also keeps a
 * record count, type, status and cancellation details. Lombok generates the accessors, equals,
 * hashCode and toString, and makes the fields private.
 */
package br.com.ralronex.tributos.domain.protesto;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.enums.SituacaoProtestoTipoRemessa;
import br.com.ralronex.tributos.enums.SituacaoRemessaProtesto;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.AccessLevel;
import lombok.Data;
import lombok.Getter;
import lombok.Setter;
import lombok.experimental.FieldDefaults;

@Data
@FieldDefaults(level = AccessLevel.PRIVATE)
@Entity
@Table(name = "TRIBPROTESTOREMESSA")
public class ProtestoRemessa implements EloEntity<Long>, Serializable {

        /**
         * The id is non-null and excluded from SQL updates once inserted. EloSequence ties it to
         * sequence s05idprotestoremessa, and its accessors are marked as overriding the EloEntity
         * contract.
         */
        @Id
        @Setter(onMethod_ = { @Override })
        @Getter(onMethod_ = { @Override })
        @Column(nullable = false, updatable = false, name = "idProtestoRemessa")
        @EloSequence(sequenceName = "s05idprotestoremessa")
        Long id;

        @Column(nullable = false)
        Long entidade;

        @Column(nullable = false)
        Long exercicio;

        /**
         * The sequence name carries a #{exercicio} placeholder that names the exercicio field
         * above.
         */
        @Column(nullable = false)
        @EloSequence(sequenceName = "s05protestoremessa_#{exercicio}")
        Long remessa;

        @Column(length = 250)
        String usuario;

        @Column(name = "arqenv_data")
        LocalDate arqenvData;

        @Column(length = 250, name = "arqenv_usuario")
        String arqenvUsuario;

        @Column(name = "arqenv_arquivo")
        byte[] arqenvArquivo;

        @Column(name = "arqenv_idarquivo")
        UUID arqenvIdArquivo;

        @Column(length = 30, name = "arqenv_arquivonome")
        String arqenvArquivonome;

        @Column(name = "arqrec_data")
        LocalDate arqrecData;

        @Column(length = 250, name = "arqrec_usuario")
        String arqrecUsuario;

        @Column(name = "arqrec_arquivo")
        byte[] arqrecArquivo;

        @Column(name = "arqrec_idarquivo")
        UUID arqrecIdArquivo;

        @Column(length = 30, name = "arqrec_arquivonome")
        String arqrecArquivonome;

        UUID idAllTermosRemessaArquivoS3;

        @Column
        Long totalRegistros;

        @Column
        @Enumerated(EnumType.STRING)
        SituacaoProtestoTipoRemessa tipoRemessa;

        @Column
        String xmlRetorno;

        /**
         * The value is stored by constant name, so renaming a SituacaoRemessaProtesto constant
         * breaks reading existing rows. New instances start as ATIVA.
         */
        @Column(length = 20)
        @Enumerated(EnumType.STRING)
        SituacaoRemessaProtesto situacaoRemessa = SituacaoRemessaProtesto.ATIVA;

        @Column
        LocalDate dataCancelamento;

        @Column(length = 250)
        String usuarioCancelamento;

        @Column(length = 500)
        String motivoCancelamento;

}
