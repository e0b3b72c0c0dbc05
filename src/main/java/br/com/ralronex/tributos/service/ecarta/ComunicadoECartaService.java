/*
 * Reads exported e-Carta lot records and the stored files behind them. getArquivoExportado turns a
 * stored file id into a response with the file's name, id and a signed download URL, using two
 * calls to the file storage client. findByComunicado maps the lot records of one communication to
 * DTOs. Saving records goes through the inherited CrudService, which the export service calls for
 * each lot it uploads.
 */
package br.com.ralronex.tributos.service.ecarta;

import br.com.ralronex.arquivos.domain.response.ArquivoUrl;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.ComunicadoId;
import br.com.ralronex.tributos.domain.ecarta.ComunicadoECarta;
import br.com.ralronex.tributos.dto.ecarta.ComunicadoECartaDTO;
import br.com.ralronex.tributos.dto.ecarta.ExportacaoECartaResponseDTO;
import br.com.ralronex.tributos.repository.ecarta.ComunicadoECartaRepository;
import br.com.ralronex.unico.client.ArquivoStorageFeignClient;
import br.com.ralronex.unico.client.dto.ArquivoDTO;

import java.util.List;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class ComunicadoECartaService extends CrudService<ComunicadoECarta, Long> {

    private final ArquivoStorageFeignClient arquivoStorageFeignClient;
    private final ComunicadoECartaRepository comunicadoECartaRepository;

    /**
     * The storage client is called twice: findOne gives the name, id and full path, and
     * getUrlDownload then turns the full path and name into the signed URL placed in linkS3.
     */
    public ExportacaoECartaResponseDTO getArquivoExportado(final Long id) {
        final ArquivoDTO arquivoDTO = arquivoStorageFeignClient.findOne(id);
        final ExportacaoECartaResponseDTO response = new ExportacaoECartaResponseDTO();
        response.setNomeArquivo(arquivoDTO.getNome());
        response.setIdArquivoS3(arquivoDTO.getId());
        response.setLinkS3(getUrlDownload(arquivoDTO).getUrlAssinada());
        return response;
    }

    public List<ComunicadoECartaDTO> findByComunicado(ComunicadoId comunicadoId) {
        // The DTOs keep the order the repository returns, and each entity is converted by
        // ComunicadoECartaDTO.from.
        return comunicadoECartaRepository.findByComunicadoId(comunicadoId).stream()
                                         .map(ComunicadoECartaDTO::from)
                                         .collect(Collectors.toList());
    }

    private ArquivoUrl getUrlDownload(final ArquivoDTO arquivoDTO) {
        return arquivoStorageFeignClient.getUrlDownload(arquivoDTO.getFullPath(), arquivoDTO.getNome());
    }

}
