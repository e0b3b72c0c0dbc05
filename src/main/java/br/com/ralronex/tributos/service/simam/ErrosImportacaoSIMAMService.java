/*
 * Fetches the SIMAM import errors recorded for one record of one file type.
 */
package br.com.ralronex.tributos.service.simam;

import br.com.ralronex.tributos.domain.simam.validacoes.ErrosImportacaoSIMAM;
import br.com.ralronex.tributos.enums.TipoRegistroSimAm;
import br.com.ralronex.tributos.repository.simam.ErrosImportacaoSIMAMRepository;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class ErrosImportacaoSIMAMService {
    private final ErrosImportacaoSIMAMRepository errosImportacaoSIMAMRepository;

    /**
     * The numeric identificadorArquivo is first converted to its TipoRegistroSimAm by code, so the
     * repository filters on the enum type rather than on the raw number.
     */
    public List<ErrosImportacaoSIMAM> getErrosImportacaoSIMAM(Long idRegistro, Long identificadorArquivo) {
        return errosImportacaoSIMAMRepository.findByIdRegistroAndIdentificadorArquivo(
                idRegistro,
                TipoRegistroSimAm.getByCodigo(identificadorArquivo)
        );
    }
}
