/*
 * JPA entity for a stored-file record in table ARQUIVO of schema ELOARQUIVO, with ids drawn from a
 * database sequence. The from factory fills a new record from an uploaded multipart file, its
 * hash, the uploading user and an Arquivo. It leaves id unset so the sequence assigns it on
 * persist, and it leaves the migration, authenticity, metadata and URL fields null.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.arquivos.domain.Arquivo;
import br.com.ralronex.core.domain.support.EloEntity;

import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import lombok.Data;

import org.springframework.web.multipart.MultipartFile;

@Data
@Entity
@Table(name = "ARQUIVO", schema = "ELOARQUIVO")
public class EloArquivo implements EloEntity<Long> {

    /**
     * The sequence and its generator share one name, and GenerationType.SEQUENCE makes the
     * provider take each new id from that sequence.
     */
    @Id
    @GeneratedValue(generator = "eloarquivo.gen_eloarquivo", strategy = GenerationType.SEQUENCE)
    @SequenceGenerator(sequenceName = "eloarquivo.gen_eloarquivo", name = "eloarquivo.gen_eloarquivo")
    private Long id;
    private String nome;
    private LocalDate dataCriacao;
    private UUID usuario;
    private String mimeType;
    private String fullPath;
    private String modulo;
    private String fullPathOriginal;
    private String migrado;
    private String hashString;
    private String sourceClass;
    /**
     * These columns are named explicitly because their names differ from the field names.
     */
    @Column(name = "migrado_datetime_start")
    private LocalDateTime dataInicioMigracao;
    @Column(name = "migrado_datetime_end")
    private LocalDateTime dataFinalMigracao;
    @Column(name = "migrado_usuario")
    private String usuarioMigrado;
    @Column(name = "codigo_autenticidade")
    private String codigoAutenticidade;
    @Column(name = "meta_dados")
    private Long metaDados;
    private String url;

    /**
     * Sets the creation date to today and takes the name and MIME type from the upload as the
     * client sent them. Only the storage path comes from Arquivo.
     */
    public static EloArquivo from(final MultipartFile file, final String arquivoHash, final UUID usuario, final Arquivo arquivo)
            throws IOException {

        EloArquivo novoArquivo = new EloArquivo();
        novoArquivo.setDataCriacao(LocalDate.now());
        novoArquivo.setMimeType(file.getContentType());
        novoArquivo.setNome(file.getOriginalFilename());
        novoArquivo.setUsuario(usuario);
        novoArquivo.setHashString(arquivoHash);
        novoArquivo.setModulo("OXY_TRIBUTO");
        novoArquivo.setFullPath(arquivo.getFullPath());
        return novoArquivo;
    }

}
