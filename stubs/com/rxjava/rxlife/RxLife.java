// Stand-in for RxLife (com.rxjava.rxlife, RxJava 3): only the members this app calls.
package com.rxjava.rxlife;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableConverter;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

public final class RxLife {

    // Observes on the main thread; the subscription is disposed when the owner is destroyed.
    public static <T> ObservableConverter<T, ObservableLife<T>> toMain(LifecycleOwner owner) {
        return upstream -> new ObservableLife<>(upstream, owner.getLifecycle());
    }

    public static final class ObservableLife<T> {
        private final Observable<T> upstream;
        private final Lifecycle lifecycle;

        ObservableLife(Observable<T> upstream, Lifecycle lifecycle) {
            this.upstream = upstream;
            this.lifecycle = lifecycle;
        }

        /**
         * Only the Observer form exists, and it returns nothing; if the owner is already
         * destroyed, nothing subscribes and the observer is never called.
         */
        public void subscribe(Observer<? super T> observer) {
            if (lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) return;
            upstream.observeOn(AndroidSchedulers.mainThread()).subscribe(new LifeObserver<T>(observer, lifecycle));
        }
    }

    /**
     * Watches the lifecycle only from onSubscribe until a terminal event or ON_DESTROY.
     */
    private static final class LifeObserver<T> implements Observer<T>, LifecycleEventObserver {
        private final Observer<? super T> downstream;
        private final Lifecycle lifecycle;
        private Disposable upstream;

        LifeObserver(Observer<? super T> downstream, Lifecycle lifecycle) {
            this.downstream = downstream;
            this.lifecycle = lifecycle;
        }

        @Override
        public void onSubscribe(Disposable d) {
            upstream = d;
            lifecycle.addObserver(this);
            downstream.onSubscribe(d);
        }

        @Override
        public void onNext(T t) {
            downstream.onNext(t);
        }

        @Override
        public void onError(Throwable e) {
            lifecycle.removeObserver(this);
            downstream.onError(e);
        }

        @Override
        public void onComplete() {
            lifecycle.removeObserver(this);
            downstream.onComplete();
        }

        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            if (event == Lifecycle.Event.ON_DESTROY) {
                lifecycle.removeObserver(this);
                upstream.dispose();
            }
        }
    }
}
