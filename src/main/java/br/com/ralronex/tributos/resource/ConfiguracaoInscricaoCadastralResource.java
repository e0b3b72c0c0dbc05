/*
 * Reads and saves the ConfiguracaoInscricaoCadastral through its service and reports the inscricao
 * cadastral column size. Unlike its neighbours it does not extend CrudResource, so only the three
 * mappings declared here exist under /api/inscricao-cadastral.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.tributos.domain.inscricaocadastral.ConfiguracaoInscricaoCadastral;
import br.com.ralronex.tributos.service.ConfiguracaoInscricaoCadastralService;

import java.util.Map;

import javax.validation.Valid;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/inscricao-cadastral")
public class ConfiguracaoInscricaoCadastralResource {

    private final ConfiguracaoInscricaoCadastralService configuracaoInscricaoCadastralService;

    public ConfiguracaoInscricaoCadastralResource(ConfiguracaoInscricaoCadastralService configuracaoInscricaoCadastralService) {
        this.configuracaoInscricaoCadastralService = configuracaoInscricaoCadastralService;

    }

    @GetMapping("/configuracao")
    public ResponseEntity<ConfiguracaoInscricaoCadastral> getConfiguracao() {
        return ResponseEntity.ok(configuracaoInscricaoCadastralService.getConfiguracao());
    }

    @PutMapping("/configuracao/salvar")
    public ResponseEntity<ConfiguracaoInscricaoCadastral> salvar(@RequestBody @Valid ConfiguracaoInscricaoCadastral configuracao) {
        // @Valid makes Spring reject a body that fails bean validation with a 400 before the
        // service is called; the null second argument is passed through as is, and the saved
        // entity is returned.
        return ResponseEntity.ok(configuracaoInscricaoCadastralService.save(configuracao, null));
    }

    @GetMapping("/inscricao-cadastral-size")
    public ResponseEntity<?> getInscricaoCadastralColumnSize() {
        // Wraps the size in a one-entry JSON object keyed inscricaoCadastralSize; Map.of rejects
        // null values, so a null size would throw here instead of serializing.
        return ResponseEntity.ok(Map.of("inscricaoCadastralSize", configuracaoInscricaoCadastralService.getInscricaoCadastralColumnSize()));
    }
}
