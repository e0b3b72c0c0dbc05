/*
 * Turns an upload request (optional id and internal file name) plus the uploaded file into an
 * ArquivoJasper entity, stamping the current time and the given user.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.ArquivoJasper;
import br.com.ralronex.tributos.enums.TipoArquivoJasper;

import java.io.IOException;
import java.io.Serializable;
import java.time.LocalDateTime;
import java.util.Objects;

import javax.validation.constraints.NotBlank;

import lombok.Data;

import org.springframework.web.multipart.MultipartFile;

@Data
public class ArquivoJasperRequestDTO implements Serializable {
  private Long id;
  
  @NotBlank(message = "Um tipo de arquivo precisa ser informado.")
  private String nomeInternoArquivo;
  
  public ArquivoJasper toEntity(String usuario, MultipartFile arquivo) throws IOException {
    
    ArquivoJasper arquivoJasper = new ArquivoJasper();
    arquivoJasper.setId(this.id);
    arquivoJasper.setDataAlteracao(LocalDateTime.now());
    arquivoJasper.setUsuario(usuario);
    arquivoJasper.setNomeArquivo(this.nomeInternoArquivo);
    // The same name is stored as the file name and also resolves the type.
    arquivoJasper.setTipoArquivoJasper(TipoArquivoJasper.get(this.nomeInternoArquivo));
    
    // With a null file no bytes are set; getBytes may throw IOException, which propagates to the
    // caller.
    if(Objects.nonNull(arquivo)) {
      arquivoJasper.setArquivo(arquivo.getBytes());
    }
    
    return arquivoJasper;
    
  }
}
