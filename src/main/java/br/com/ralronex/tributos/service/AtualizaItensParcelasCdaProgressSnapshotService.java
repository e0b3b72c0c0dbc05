/*
 * Keeps one progress snapshot per execution of the CDA items/installments update routine in Redis,
 * keyed by execution id and expiring after one day. Save and lookup are best-effort. Both do
 * nothing, or return empty, when the flag is off, the input or execution id is null, or no
 * RedisTemplate bean exists. Redis errors are logged as warnings instead of thrown. Keys come from
 * a shared builder with a fixed routine slug, so a lookup finds only what save wrote under the
 * same slug.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.tributos.notification.dto.AtualizaItensParcelasCdaProgressDTO;

import java.time.Duration;
import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;

@Slf4j
@Service
@RequiredArgsConstructor
public class AtualizaItensParcelasCdaProgressSnapshotService {

    private static final String ROUTINE_SLUG = "atualiza-itens-parcelas-cda";
    private static final Duration TTL = Duration.ofDays(1);

    /**
     * Resolved through ObjectProvider on each call, so the service can start and run without any
     * Redis template bean.
     */
    private final ObjectProvider<RedisTemplate<String, Object>> redisTemplateProvider;

    /**
     * Defaults to true when the property is absent.
     */
    @Value("${tributos.redis-snapshot.enabled:true}")
    private boolean redisSnapshotEnabled;

    public void save(AtualizaItensParcelasCdaProgressDTO progress) {
        if (!redisSnapshotEnabled) {
            return;
        }
        if (progress == null || progress.getExecutionId() == null) {
            return;
        }

        RedisTemplate<String, Object> redisTemplate = redisTemplateProvider.getIfAvailable();
        if (redisTemplate == null) {
            return;
        }

        try {
            // Overwrites any earlier snapshot for this execution and restarts the one-day expiry
            // on every save.
            redisTemplate.opsForValue().set(buildKey(progress.getExecutionId()), progress, TTL);
        } catch (Exception ex) {
            log.warn("Não foi possível persistir snapshot de atualização de itens/parcelas CDA no Redis. executionId={}",
                progress.getExecutionId(), ex);
        }
    }

    public Optional<AtualizaItensParcelasCdaProgressDTO> findByExecutionId(Long executionId) {
        if (!redisSnapshotEnabled) {
            return Optional.empty();
        }
        if (executionId == null) {
            return Optional.empty();
        }

        RedisTemplate<String, Object> redisTemplate = redisTemplateProvider.getIfAvailable();
        if (redisTemplate == null) {
            return Optional.empty();
        }

        try {
            Object raw = redisTemplate.opsForValue().get(buildKey(executionId));
            if (raw == null) {
                return Optional.empty();
            }
            // If the stored value is not this DTO, the cast throws ClassCastException, which the
            // catch below turns into an empty result.
            return Optional.of((AtualizaItensParcelasCdaProgressDTO) raw);
        } catch (Exception ex) {
            log.warn("Não foi possível recuperar snapshot de atualização de itens/parcelas CDA do Redis. executionId={}",
                executionId, ex);
            return Optional.empty();
        }
    }

    private String buildKey(Long executionId) {
        return ProgressSnapshotKeyBuilder.build(ROUTINE_SLUG, executionId);
    }
}
